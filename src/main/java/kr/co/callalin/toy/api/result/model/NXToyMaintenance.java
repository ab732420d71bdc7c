package kr.co.callalin.toy.api.result.model;

/** A maintenance notice. */
public class NXToyMaintenance {
}
