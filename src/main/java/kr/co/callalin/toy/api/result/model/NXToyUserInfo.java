package kr.co.callalin.toy.api.result.model;

/** An account's info. */
public class NXToyUserInfo {
}
