package kr.co.callalin.mdev.android.push.local;

/**
 * A local push the game schedules, read with Gson from the JSON it passes: the id that cancels it,
 * the seconds from now until it shows, the notification's title and text, and the meta string
 * that reaches the game when it arrives.
 */
public class NPNotificationData {
    public int id;
    public long sec;
    public String title;
    public String msg;
    public String meta;
}
