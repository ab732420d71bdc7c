package kr.co.callalin.toy.api.result.model;

/** A token check. */
public class NXToyValidateToken {
}
