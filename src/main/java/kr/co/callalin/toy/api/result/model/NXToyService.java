package kr.co.callalin.toy.api.result.model;

/** The service's settings. */
public class NXToyService {
}
