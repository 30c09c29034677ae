/*
 * A title and its content, both kept as plain strings.
 */
package cn.rongcloud.im.model;

public class AgreementBean {
    public String title;
    public String content;
}
