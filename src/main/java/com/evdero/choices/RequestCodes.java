/*
 * Holds distinct integer request codes as constants, so each reply can be matched to the request
 * that produced it.
 */
package com.evdero.choices;

public class RequestCodes
{
  public static final int GOOGLE_CLIENT_SIGN_IN_REQUEST = 100;
  public static final int GOOGLE_ACHIEVEMENTS_REQUEST = 102;
  public static final int GOOGLE_LEADERBOARDS_REQUEST = 103;
  public static final int GOOGLE_GAMES_LITE_PERMISSION_REQUEST = 104;
  public static final int FIREBASE_LOGIN_REQUEST = 300;
  public static final int LAUNCH_PERMISSIONS_REQUEST = 200;
}
