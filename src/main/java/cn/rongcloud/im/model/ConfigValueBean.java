/*
 * The single string configValue answers for the key it was asked.
 */
package cn.rongcloud.im.model;

public class ConfigValueBean {
    public String configValue;
}
