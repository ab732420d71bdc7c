package kr.co.callalin.toy.api.result.model;

import java.util.List;

/** A policy: its code, whether its terms are agreed (1) or not (0), and those terms. */
public class NXToyPolicy {
    public int code;
    public int isTermsAgree;
    public List<NXToyTerm> terms;
}
