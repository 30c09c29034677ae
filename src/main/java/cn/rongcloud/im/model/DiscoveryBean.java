/*
 * One element of the list recommendGroups answers, its member count numeric.
 */
package cn.rongcloud.im.model;

/** A recommended group. */
public class DiscoveryBean {
    public String id;
    public String name;
    public int memberCount;
    public String introduce;
}
