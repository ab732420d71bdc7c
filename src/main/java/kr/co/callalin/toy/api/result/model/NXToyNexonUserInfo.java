package kr.co.callalin.toy.api.result.model;

/** A NX ID account's info. */
public class NXToyNexonUserInfo {
}
