package com.telmezo.ltoffice.bean;

/** The name and ID number read from an ID card's photos. */
public class IDCardBean {
    public String name;
    public String idNum;
}
