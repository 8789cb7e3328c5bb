package com.webank.facelight.ui.fragment;

import com.webank.facelight.ui.component.DynamicWave;

class UploadNetworkErrorHandler implements DynamicWave.Callback {
    final ReflectUploadCallback callback;
    final int val$code;
    final String val$msg;

    UploadNetworkErrorHandler(ReflectUploadCallback this$1, int i, String str) {
        this.callback = this$1;
        this.val$code = i;
        this.val$msg = str;
    }

    @Override
    public void onComplete() {
        // Network failures always report "51100". The transport code and message go into faceMsg
        // with no separator, e.g. "code=-1msg=timeout".
        this.callback.fragment.faceCode = "51100";
        this.callback.fragment.faceMsg = "code=" + this.val$code + "msg=" + this.val$msg;
        FaceVerifyFragment.onVerifyFailed(this.callback.fragment, "WBFaceErrorDomainCompareNetwork");
    }
}
