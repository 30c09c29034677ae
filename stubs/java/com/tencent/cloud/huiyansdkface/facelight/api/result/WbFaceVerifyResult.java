/* Stand-in for the face-verification SDK: see api/WbCloudFaceVerifySdk.java. */
package com.tencent.cloud.huiyansdkface.facelight.api.result;

public class WbFaceVerifyResult {
    public boolean isSuccess;
    public String sign, liveRate, similarity, userImageString;
    public WbFaceError error;
}
