package kr.co.callalin.npaccount.listener;

import kr.co.callalin.toy.api.result.NXToyCloseResult;

/** Told when a screen closes. */
public interface NPCloseListener {
    void onClose(NXToyCloseResult closeResult);
}
