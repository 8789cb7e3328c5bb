/*
 * Runs when the wave animation completes after a failed first upload, and reports a failure in the
 * network error domain.
 */
package com.webank.facelight.ui.fragment;

import com.webank.facelight.ui.component.DynamicWave;

class UploadNetworkErrorHandler implements DynamicWave.Callback {
    final ReflectUploadCallback callback;
    final int code;
    final String msg;

    UploadNetworkErrorHandler(ReflectUploadCallback callback, int code, String msg) {
        this.callback = callback;
        this.code = code;
        this.msg = msg;
    }

    @Override
    public void onComplete() {
        this.callback.fragment.faceCode = "51100";
        // The code is always 51100 here; e.g. code 0 and msg "timeout" give "code=0msg=timeout",
        // with no separator.
        this.callback.fragment.faceMsg = "code=" + this.code + "msg=" + this.msg;
        FaceVerifyFragment.onVerifyFailed(this.callback.fragment, "WBFaceErrorDomainCompareNetwork");
    }
}
