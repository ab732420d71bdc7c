package kr.co.callalin.toy.api.result.model;

/** A terms document. isOptional -1 required, 0 optional; isAgree 1 agreed. */
public class NXToyTerm {
    public int termID;
    public String title;
    public String contents;
    public String type;
    public int isAgree;
    public int isOptional;
}
