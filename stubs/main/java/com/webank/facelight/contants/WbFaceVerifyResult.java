// Stand-in for the face SDK's result value.
package com.webank.facelight.contants;

public class WbFaceVerifyResult {
    public boolean isSuccess;
    public String orderNo, sign, liveRate, similarity, userImageString;
    public WbFaceError error;
}
