/*
 * The request states a Resource reports through its status field.
 */
package cn.rongcloud.im.model;

public enum Status {
    SUCCESS,
    ERROR,
    LOADING
}
