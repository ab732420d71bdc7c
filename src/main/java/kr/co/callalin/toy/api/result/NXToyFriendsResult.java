package kr.co.callalin.toy.api.result;

/** A friends list's result. */
public class NXToyFriendsResult extends NXToyResult {
}
