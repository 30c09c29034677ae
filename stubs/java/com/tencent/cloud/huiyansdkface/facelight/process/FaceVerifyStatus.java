/* Stand-in for the face-verification SDK: see api/WbCloudFaceVerifySdk.java. */
package com.tencent.cloud.huiyansdkface.facelight.process;

public class FaceVerifyStatus {
    public enum Mode { GRADE }
}
