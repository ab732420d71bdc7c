package kr.co.callalin.toy.api.result.model;

/** A Nexon.com account's info. */
public class NXToyNexonUserInfo {
}
