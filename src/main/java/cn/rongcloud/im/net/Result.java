package cn.rongcloud.im.net;

/** The backend's answer: code 200 with data, or another code with a message. */
public class Result<T> {
    public int code;
    public String message;
    public T data;
}
