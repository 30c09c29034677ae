/* Stand-in for the face-verification SDK: see api/WbCloudFaceVerifySdk.java. */
package com.tencent.cloud.huiyansdkface.facelight.api.result;

public class WbFaceError {
    public final String domain, code, desc, reason;

    public WbFaceError(String domain, String code, String desc, String reason) {
        this.domain = domain;
        this.code = code;
        this.desc = desc;
        this.reason = reason;
    }
}
