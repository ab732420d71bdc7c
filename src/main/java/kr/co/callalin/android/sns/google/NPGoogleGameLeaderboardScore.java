package kr.co.callalin.android.sns.google;

/**
 * The player's own leaderboard score as NPGoogleGame.loadCurrentPlayerLeaderboardScore hands it
 * on (as JSON).
 */
public class NPGoogleGameLeaderboardScore {
	public String displayRank;
	public String displayScore;
	public String scoreHolderDisplayName;
	public String scoreHolderHiResImageUrl;
	public String scoreHolderIconImageUrl;
	public String scoreTag;
	public long rank;
	public long rawScore;
	public long timestampMillis;
}
