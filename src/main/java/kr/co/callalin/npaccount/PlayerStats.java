package kr.co.callalin.npaccount;

/** The Play Games statistics of the player, read from NPGoogleGame's KEY_PLAYER_STATS JSON. */
public class PlayerStats {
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
