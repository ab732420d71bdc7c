package kr.co.callalin.toy.api.result.model;

/** A banner: its image and button, and where each lands (landType/imgLandType 0 URL, 2 nothing, 3 board, else the app's listener with landInfo). */
public class NXToyBanner {
    public int sn;
    public String imgURL;
    public String buttonText;
    public int landType;
    public String landURL;
    public String landInfo;
    public int imgLandType;
    public String imgLandURL;
    public String imgLandInfo;
}
