// Stand-in for the face-verification SDK's entry. initSdk checks the inputs and keeps them, then
// signs in through a stand-in sign-in service that checks the licence and always refuses it.
// startWbFaceVeirifySdk opens the face screen on the kept inputs.
package com.webank.facelight.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.webank.facelight.contants.WbFaceError;
import com.webank.facelight.listerners.WbCloudFaceVeirfyLoginListner;
import com.webank.facelight.listerners.WbCloudFaceVeirfyResultListener;
import com.webank.facelight.ui.FaceVerifyActivity;
import com.webank.facelight.ui.FaceVerifyStatus;

import java.io.Serializable;

public class WbCloudFaceVerifySdk {
    private static final WbCloudFaceVerifySdk INSTANCE = new WbCloudFaceVerifySdk();
    private InputData inputData;
    private WbCloudFaceVeirfyResultListener resultListener;

    public static WbCloudFaceVerifySdk getInstance() {
        return INSTANCE;
    }

    public void initSdk(Context context, Bundle data, WbCloudFaceVeirfyLoginListner listener) {
        InputData in = (InputData) data.getSerializable("inputData");
        String[][] values = in == null ? new String[][]{{"inputData", null}} : new String[][]{
                {"faceId", in.faceId}, {"orderNo", in.orderNo}, {"appId", in.appId}, {"version", in.version},
                {"randomStr", in.randomStr}, {"webankUserid", in.webankUserid}, {"faceAuthSign", in.faceAuthSign},
                {"mode", in.mode == null ? null : in.mode.name()}, {"licenseKey", in.licenseKey},
                {"colorMode", data.getString("colorMode")}, {"compareType", data.getString("compareType")}};
        for (String[] value : values) {
            if (value[1] == null || value[1].isEmpty()) {
                listener.onLoginFailed(new WbFaceError("WBFaceErrorDomainParams", "11000", value[0] + " is empty", "missing " + value[0]));
                return;
            }
        }
        inputData = in;
        login(in.licenseKey, listener);
    }

    // Stand-in for the sign-in service, which also checks the licence: it refuses every licence.
    private void login(String licenseKey, WbCloudFaceVeirfyLoginListner listener) {
        listener.onLoginFailed(new WbFaceError("WBFaceErrorDomainLoginServer", "12000", "licence refused", "the sign-in service refused the licence"));
    }

    public void startWbFaceVeirifySdk(Context context, WbCloudFaceVeirfyResultListener listener) {
        resultListener = listener;
        Intent intent = new Intent(context, FaceVerifyActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public InputData getInputData() {
        return inputData;
    }

    public WbCloudFaceVeirfyResultListener getResultListener() {
        return resultListener;
    }

    public static class InputData implements Serializable {
        public final String faceId, orderNo, appId, version, randomStr, webankUserid, faceAuthSign, licenseKey;
        public final FaceVerifyStatus.Mode mode;

        public InputData(String faceId, String orderNo, String appId, String version, String randomStr,
                         String webankUserid, String faceAuthSign, FaceVerifyStatus.Mode mode, String licenseKey) {
            this.faceId = faceId;
            this.orderNo = orderNo;
            this.appId = appId;
            this.version = version;
            this.randomStr = randomStr;
            this.webankUserid = webankUserid;
            this.faceAuthSign = faceAuthSign;
            this.mode = mode;
            this.licenseKey = licenseKey;
        }
    }
}
