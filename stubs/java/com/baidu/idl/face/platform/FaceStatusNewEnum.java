/* Stand-in for the Baidu face-liveness SDK (a camera device SDK, not served): the detection states the app reads. */
package com.baidu.idl.face.platform;

public enum FaceStatusNewEnum {
    OK,
    DetectRemindCodeTimeout
}
