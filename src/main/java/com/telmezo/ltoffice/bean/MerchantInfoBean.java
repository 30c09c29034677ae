/*
 * Every licence detail, registered capital and dates included, is held as a plain public string
 * with no parsing or checks.
 */
package com.telmezo.ltoffice.bean;

/** A merchant's business licence details. */
public class MerchantInfoBean {
    public String name;
    public String capital;
    public String person;
    public String type;
    public String address;
    public String business;
    public String period;
    public String setDate;
}
