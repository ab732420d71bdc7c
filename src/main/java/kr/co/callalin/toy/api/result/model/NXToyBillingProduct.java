package kr.co.callalin.toy.api.result.model;

/** A store product. */
public class NXToyBillingProduct {
}
