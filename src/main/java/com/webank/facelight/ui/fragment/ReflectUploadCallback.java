/*
 * Receives the server reply to the first reflect-mode face upload for FaceVerifyFragment. On both
 * success and failure it dismisses and clears the fragment's progress dialog. It then sets the
 * wave animation to 50 with a callback that settles the outcome: UploadResponseHandler for a
 * reply, UploadNetworkErrorHandler for a transport failure. onStart and onFinish do nothing.
 */
package com.webank.facelight.ui.fragment;

import com.webank.facelight.Request.GetGradeFaceCompareResult;
import com.webank.mbank.wehttp2.WeReq;
import com.webank.normal.tools.WLogger;
import com.webank.simple.wbanalytics.WBSimpleAnalyticsService;

import java.io.IOException;

class ReflectUploadCallback implements WeReq.Callback<GetGradeFaceCompareResult.GetResultReflectModeResponse> {
    final FaceVerifyFragment fragment;
    /**
     * Passed on to onVerifySuccess by UploadResponseHandler.
     */
    final String tag;

    ReflectUploadCallback(FaceVerifyFragment fragment, String tag) {
        this.fragment = fragment;
        this.tag = tag;
    }

    @Override
    public void onStart(WeReq req) {
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onFailed(WeReq req, WeReq.ErrType type, int code, String msg, IOException e) {
        WLogger.e(FaceVerifyFragment.TAG, "upload onfailed！" + msg);
        // Logged as code+msg under the same key used for server replies.
        WBSimpleAnalyticsService.trackCustomKVEvent(this.fragment.getActivity(), "facepage_upload_response", code + "+" + msg, null);
        if (this.fragment.progressDialog != null) {
            this.fragment.progressDialog.dismiss();
            this.fragment.progressDialog = null;
        }
        // The network error is not reported now; its handler runs once the wave reaches its
        // target.
        this.fragment.uiHandler.getDynamicWave().setProgress(50, new UploadNetworkErrorHandler(this, code, msg));
    }

    @Override
    public void onSuccess(WeReq req, GetGradeFaceCompareResult.GetResultReflectModeResponse baseResponse) {
        WLogger.d(FaceVerifyFragment.TAG, "upload onSuccess！");
        if (this.fragment.progressDialog != null) {
            this.fragment.progressDialog.dismiss();
            this.fragment.progressDialog = null;
        }
        this.fragment.uiHandler.getDynamicWave().setProgress(50, new UploadResponseHandler(this, baseResponse));
    }
}
