package kr.co.callalin.android.sns;

/**
 * A friend returned by a plugin's getFriends; installed tells whether the friend plays the game
 * too. Only NPFacebook returns friends (the others answer 90200).
 */
public class NPAuthUser {
	public String id;
	public String name;
	public boolean installed;

	public NPAuthUser(String id, String name, boolean installed) {
		this.id = id;
		this.name = name;
		this.installed = installed;
	}
}
