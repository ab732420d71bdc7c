package kr.co.callalin.android.sns;

/**
 * A friend returned by a plugin's getFriends. No plugin returns friends (all answer 90200).
 */
public class NPAuthUser {
}
