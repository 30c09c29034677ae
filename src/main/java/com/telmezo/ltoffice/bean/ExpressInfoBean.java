package com.telmezo.ltoffice.bean;

import java.util.List;

/** A parcel's track: one line per step. */
public class ExpressInfoBean {
    public List<DataArrayBean> dataArray;

    public static class DataArrayBean {
        public String content;
    }
}
