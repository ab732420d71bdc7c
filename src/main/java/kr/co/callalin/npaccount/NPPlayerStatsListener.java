package kr.co.callalin.npaccount;

import kr.co.callalin.toy.api.result.NXToyResult;

/** The Play Games player statistics, with their JSON text. */
public interface NPPlayerStatsListener {
    void onNPPlayerStats(NXToyResult result, PlayerStats playerStats, String response);
}
