package kr.co.callalin.toy.api.result;

import java.util.List;

import kr.co.callalin.mdev.reflect.NXClassInfo;
import kr.co.callalin.toy.api.result.model.NXToyCustomerServiceItemInfo;

/** The customer service page: its items and the company and rating shown on it. */
public class NXToyCustomerServiceInfoResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public NXToyCustomerServiceInfoResult() {
    }

    public static class ResultSet extends NXClassInfo {
        public List<NXToyCustomerServiceItemInfo> items;
        public String title;
        public String company;
        public String companyNo;
        public String tel;
        public int grbRating;
        public List<String> grbField;
    }
}
