package kr.co.callalin.android.sns.google;

/**
 * The player's Play Games stats as NPGoogleGame.getPlayerStats hands them on (as JSON).
 */
public class NPGooglePlayerStats {
	public float averageSessionLength;
	public float churnProbability;
	public float highSpenderProbability;
	public float sessionPercentile;
	public float spendPercentile;
	public float spendProbability;
	public float totalSpendNext28Days;
	public int daysSinceLastPlayed;
	public int numberOfPurchases;
	public int numberOfSessions;
}
