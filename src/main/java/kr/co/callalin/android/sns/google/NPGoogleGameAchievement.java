package kr.co.callalin.android.sns.google;

/**
 * One Play Games achievement as NPGoogleGame.loadAchievementData hands it on (as JSON).
 */
public class NPGoogleGameAchievement {
	public String achievementID;
	public String name;
	public int type;
	public int state;
	public int currentSteps;
	public int totalSteps;
}
