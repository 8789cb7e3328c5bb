/*
 * Turns the server reply to a retried reflect-mode upload into the fragment's final outcome once
 * the progress wave finishes. It copies the code, the message and the scores from the reply into
 * FaceVerifyFragment's fields. Missing scores get placeholder text. It then calls exactly one of
 * onVerifySuccess or onVerifyFailed.
 */
package com.webank.facelight.ui.fragment;

import com.webank.facelight.Request.GetGradeFaceCompareResult;
import com.webank.facelight.ui.component.DynamicWave;
import com.webank.normal.tools.WLogger;
import com.webank.simple.wbanalytics.WBSimpleAnalyticsService;

/**
 * Same outcome rules as UploadResponseHandler, applied to a retried upload. Only faceCode "0" with
 * a non-null result reaches onVerifySuccess; all else ends in onVerifyFailed with the server domain.
 */
class RetryResponseHandler implements DynamicWave.Callback {
    final ReflectRetryUploadCallback callback;
    final GetGradeFaceCompareResult.GetResultReflectModeResponse reflectResponse;

    RetryResponseHandler(ReflectRetryUploadCallback callback, GetGradeFaceCompareResult.GetResultReflectModeResponse reflectResponse) {
        this.callback = callback;
        this.reflectResponse = reflectResponse;
    }

    @Override
    public void onComplete() {
        if (this.reflectResponse != null) {
            GetGradeFaceCompareResult.Result result = this.reflectResponse.result;
            // Overwritten before any check, so later failure paths report the server's own code
            // and message unless they replace them.
            this.callback.fragment.faceCode = this.reflectResponse.code;
            this.callback.fragment.faceMsg = this.reflectResponse.msg;
            WBSimpleAnalyticsService.trackCustomKVEvent(this.callback.fragment.getActivity(), "facepage_upload_response", this.callback.fragment.faceCode + "+" + this.callback.fragment.faceMsg, null);
            if (result != null) {
                WLogger.i(FaceVerifyFragment.TAG, "Reflect Mode upload success! faceCode:" + this.callback.fragment.faceCode + "; faceMsg:" + this.callback.fragment.faceMsg + "; retry=" + result.retry);
                if (result.retry != null) {
                    // A missing retry keeps the fragment's earlier value instead of clearing it.
                    this.callback.fragment.retry = result.retry;
                }
                // Stored before the code check, so after a non-zero faceCode the server's sign is
                // still on the fragment when onVerifyFailed runs.
                this.callback.fragment.sign = result.sign;
                this.callback.fragment.liveRate = result.liveRate;
                this.callback.fragment.similarity = result.similarity;
                if (this.callback.fragment.liveRate == null) {
                    // Null scores become fixed placeholder text, so readers of liveRate and
                    // similarity never get null after this point.
                    this.callback.fragment.liveRate = "分数为空";
                }
                if (this.callback.fragment.similarity == null) {
                    this.callback.fragment.similarity = "分数为空";
                }
                if (this.callback.fragment.faceCode != null) {
                    // Only the exact string "0" counts as success; "00" or " 0" falls through to
                    // failure.
                    if (this.callback.fragment.faceCode.equals("0")) {
                        WLogger.i(FaceVerifyFragment.TAG, "Reflect Mode verify success! sign=" + result.sign);
                        FaceVerifyFragment.onVerifySuccess(this.callback.fragment, this.callback.tag);
                        return;
                    }
                    WLogger.i(FaceVerifyFragment.TAG, "Reflect Mode verify failed!");
                } else {
                    WLogger.e(FaceVerifyFragment.TAG, "Reflect Mode upload failed! faceCode is null!");
                    // A reply that has a result but no code gets 51200, the same code used when
                    // the whole reply is null.
                    this.callback.fragment.faceCode = "51200";
                    this.callback.fragment.faceMsg = "Reflect Mode upload failed! faceCode is null!";
                }
            } else {
                WLogger.i(FaceVerifyFragment.TAG, "Reflect Mode upload failed,result is null！ baseResponse.code:" + this.reflectResponse.code + "; baseResponse.msg:" + this.reflectResponse.msg);
                // faceCode keeps the server's value here, and faceMsg embeds both the code and the
                // message; sign is cleared.
                this.callback.fragment.faceMsg = "Reflect Mode upload failed，result is null! baseResponse.code=" + this.reflectResponse.code + "; baseResponse.msg=" + this.reflectResponse.msg;
                this.callback.fragment.sign = null;
            }
        } else {
            WLogger.i(FaceVerifyFragment.TAG, "Reflect Mode upload failed! baseResponse is null！");
            // A null reply means no code reached the fragment, so 51200 is set to keep faceCode
            // non-null.
            this.callback.fragment.faceCode = "51200";
            this.callback.fragment.faceMsg = "Reflect Mode upload failed! baseResponse is null！";
            this.callback.fragment.sign = null;
        }
        // Every path that did not return above reaches this, always with the server error domain.
        FaceVerifyFragment.onVerifyFailed(this.callback.fragment, "WBFaceErrorDomainCompareServer");
    }
}
