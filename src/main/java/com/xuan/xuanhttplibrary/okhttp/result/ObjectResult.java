package com.xuan.xuanhttplibrary.okhttp.result;

/** The ltoffice API's answer: resultCode 1 is success, 0 a failure whose resultMsg tells why. */
public class ObjectResult<T> {
    public int resultCode;
    public String resultMsg;
    public T data;
}
