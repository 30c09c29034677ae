package com.telmezo.ltoffice.bean;

/** The face SDK's verification order. */
public class TXFaceBean {
    public ResultBean result;

    public static class ResultBean {
        public String faceId;
        public String orderNo;
    }
}
