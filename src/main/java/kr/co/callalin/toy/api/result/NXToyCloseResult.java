package kr.co.callalin.toy.api.result;

/** A closed screen's result. */
public class NXToyCloseResult extends NXToyResult {
}
