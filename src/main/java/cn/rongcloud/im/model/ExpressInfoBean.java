/*
 * What queryExpress answers: the parcel's number and company, then each track's time and text.
 */
package cn.rongcloud.im.model;

import java.util.List;

/** An express parcel's tracks, newest first. */
public class ExpressInfoBean {
    public String number;
    public String company;
    public List<DataArrayBean> dataArray;

    public static class DataArrayBean {
        public String time;
        public String content;
    }
}
