package kr.co.callalin.npaccount.plate.result;

import kr.co.callalin.toy.api.result.NXToyResult;

/** A plate item's action handed to the game: result holds the item's meta as JSON text. */
public class NXToyPlateActionPerformedResult extends NXToyResult {
    public String result;

    public NXToyPlateActionPerformedResult(int errorCode, String errorText, String errorDetail) {
        super(errorCode, errorText, errorDetail);
    }
}
