package kr.co.callalin.toy.api.result.model;

import java.util.List;

/** A plate of a group: its title and items. */
public class NXToyBasePlate {
    public int group;
    public String title;
    public List<NXToyPlateInfo> items;
}
