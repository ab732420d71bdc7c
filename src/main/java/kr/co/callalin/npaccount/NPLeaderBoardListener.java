package kr.co.callalin.npaccount;

import kr.co.callalin.toy.api.result.NXToyResult;

/** A leaderboard call's result, with the Play Games answer as JSON text. */
public interface NPLeaderBoardListener {
    void onLeaderBoard(NXToyResult result, String response);
}
