package kr.co.callalin.npaccount;

import kr.co.callalin.toy.api.result.NXToyResult;

/** An SNS provider call's result and the provider's state after it. */
public interface NPSNSListener {
    void onSNSResult(NXToyResult result, ConnectionStatus connectionStatus);
}
