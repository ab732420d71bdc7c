package kr.co.callalin.npaccount;

import kr.co.callalin.toy.api.result.NXToyResult;

/** An achievements call's result, with the Play Games answer as JSON text. */
public interface NPAchievementListener {
    void onAchievement(NXToyResult result, String response);
}
