package kr.co.callalin.toy.api.result.model;

import java.util.Map;

/** An item of a plate: its code, title and the values it carries. */
public class NXToyPlateInfo {
    public String code;
    public String title;
    public Map<String, Object> meta;
}
