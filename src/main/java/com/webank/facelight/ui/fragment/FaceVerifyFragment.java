/*
 * Runs one face check per arming of capture. initViews moves the presenter to state 1, and its
 * listener turns capturing on. The camera opened in onResume then feeds preview frames to
 * onPreviewFrame. The first frame taken while capturing is Base64-encoded and posted through
 * GetGradeFaceCompareResult with the input data the SDK kept. The package's upload callbacks fill
 * the reply fields that the static helpers read. The helpers build a WbFaceVerifyResult, hand it
 * to the SDK's result listener and finish the activity. When the server allows a retry, they post
 * a dialog on the main thread instead.
 */
package com.webank.facelight.ui.fragment;

import android.app.ProgressDialog;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.webank.facelight.R;
import com.webank.facelight.Request.GetGradeFaceCompareResult;
import com.webank.facelight.contants.WbFaceError;
import com.webank.facelight.contants.WbFaceVerifyResult;
import com.webank.facelight.tools.WbCloudFaceVerifySdk;
import com.webank.facelight.ui.FaceVerifyStatus;
import com.webank.facelight.ui.component.ConfirmDialog;
import com.webank.facelight.ui.component.DynamicWave;
import com.webank.mbank.wehttp2.WeOkHttp;
import com.webank.mbank.wehttp2.WeReq;
import com.webank.normal.tools.WLogger;

import java.io.IOException;

/**
 * The face screen: takes a camera frame as the face image, uploads it with the inputs that initSdk
 * kept, and hands one result to the listener of startWbFaceVeirifySdk.
 */
public class FaceVerifyFragment extends BaseFragment implements Camera.PreviewCallback {
    static final String TAG = "FaceVerifyFragment";

    /**
     * These hold values from the compare server's reply. The package's upload callbacks set them
     * and the static helpers read them. For retry, the exact string "1" is the only value that
     * offers another try.
     */
    String faceCode;
    String faceMsg;
    String sign;
    String liveRate;
    String similarity;
    String retry;
    /**
     * Selects the retry callback for the next upload. The tests see it become true after the user
     * confirms the retry dialog.
     */
    boolean retryConfirmed;
    ProgressDialog progressDialog;
    /**
     * Stays null until a ShowRetryDialogTask first shows a dialog. Later tasks reuse that same
     * dialog, and onRetryDeclined dismisses it.
     */
    ConfirmDialog retryDialog;
    /**
     * The listener turns capturing on for state 1 and off for any other state. So changeState(1)
     * arms the next frame, and any other state disarms it.
     */
    final FaceVerifyStatus presenter = new FaceVerifyStatus(state -> capturing = state == 1);
    /**
     * Bound to the main looper, so a retry dialog posted through it is shown on the main thread,
     * whichever thread the upload reply arrives on.
     */
    UiHandler uiHandler;

    /**
     * The shared SDK object. It holds the inputs kept by initSdk and the listener given to
     * startWbFaceVeirifySdk.
     */
    private final WbCloudFaceVerifySdk sdk = WbCloudFaceVerifySdk.getInstance();
    private final WeOkHttp http = new WeOkHttp();
    /**
     * Package-visible so the tests can reach the camera. A new camera is opened in every onResume
     * and released in every onPause.
     */
    Camera camera;
    /**
     * True only from arming until the next frame arrives.
     */
    private boolean capturing;
    /**
     * The Base64 frame that was last uploaded. onVerifyFailed reports it and passes it on to the
     * retry dialog.
     */
    private String faceImage;

    @Override
    public void initViews() {
        inflateContent(R.layout.wbcf_face_verify_layout);
        // The handler is created before capture is armed, so it already exists when a failed
        // upload posts to it.
        uiHandler = new UiHandler(findView(R.id.wbcf_wave));
        // Arms capture through the presenter's listener.
        presenter.changeState(1);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume opens a new camera, because onPause released the previous one.
        camera = Camera.open();
        try {
            // A preview only delivers frames once it has a target. An off-screen SurfaceTexture
            // with texture name 0 provides that target, so the preview is never shown on screen.
            camera.setPreviewTexture(new SurfaceTexture(0));
        } catch (IOException e) {
            // The error is only logged; the callback is still set and the preview still started.
            WLogger.e(TAG, "no preview texture: " + e);
        }
        // Set before startPreview so that no early frame is missed.
        camera.setPreviewCallback(this);
        camera.startPreview();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared before release so that no frame reaches onPreviewFrame for a released camera.
        camera.setPreviewCallback(null);
        camera.release();
    }

    @Override
    public void onClick(android.view.View v) {
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera frameCamera) {
        // Preview frames keep arriving, and every frame after the first one following arming is
        // dropped here.
        if (!capturing) {
            return;
        }
        // Disarmed before the upload starts, so later frames are dropped until capture is turned
        // on again.
        capturing = false;
        // Encodes the raw preview bytes as one line with no breaks. For example, the 64-byte
        // frames of the tests become 88 characters.
        faceImage = Base64.encodeToString(data, Base64.NO_WRAP);
        progressDialog = ProgressDialog.show(getActivity(), null, getResString(R.string.wbcf_uploading));
        // Uses the retry callback after a confirmed retry, and the first-upload callback
        // otherwise.
        WeReq.Callback<GetGradeFaceCompareResult.GetResultReflectModeResponse> callback = retryConfirmed
                ? new ReflectRetryUploadCallback(this, faceImage) : new ReflectUploadCallback(this, faceImage);
        // The request runs asynchronously, and its outcome comes back only through the callback.
        GetGradeFaceCompareResult.requestExec(http, sdk.getInputData(), faceImage, callback);
    }

    String getResString(int id) {
        // Needs the fragment to be attached, since the string comes from its activity.
        return getActivity().getString(id);
    }

    /** Success: the tag is the uploaded face image. */
    static void onVerifySuccess(FaceVerifyFragment fragment, String faceImage) {
        // The similarity and sign used here are the ones the upload callback stored on the
        // fragment.
        WbFaceVerifyResult result = fragment.newResult(true, faceImage, fragment.similarity);
        result.sign = fragment.sign;
        fragment.finish(result);
    }

    /** Failure: offers another try while the server allows one, else ends with the error. */
    static void onVerifyFailed(FaceVerifyFragment fragment, String errorDomain) {
        // Only the exact string "1" offers a retry; null or any other value ends the check with
        // the error.
        if ("1".equals(fragment.retry)) {
            // Posted rather than shown directly, so the dialog is built on the main thread. The
            // current message, image, face id and similarity travel with the task, so a later
            // decline reports these values.
            fragment.uiHandler.post(new ShowRetryDialogTask(fragment, fragment.getResString(R.string.wbcf_verify_failed),
                    fragment.faceMsg, fragment.faceImage, fragment.sdk.getInputData().faceId, fragment.similarity));
            return;
        }
        WbFaceVerifyResult result = fragment.newResult(false, fragment.faceImage, fragment.similarity);
        // The server message serves as both the description and the reason.
        result.error = new WbFaceError(errorDomain, fragment.faceCode, fragment.faceMsg, fragment.faceMsg);
        fragment.finish(result);
    }

    /** The user gave up after the retry dialog. */
    static void onRetryDeclined(FaceVerifyFragment fragment, String faceImage, String faceId, String message, String similarity) {
        // Expects a dialog already shown by ShowRetryDialogTask.
        fragment.retryDialog.dismiss();
        // Uses the image and similarity passed in, which were captured when the dialog was shown,
        // rather than the fragment's current fields.
        WbFaceVerifyResult result = fragment.newResult(false, faceImage, similarity);
        // Puts the face id into the reason so the declined check can be traced back to it.
        result.error = new WbFaceError("WBFaceErrorDomainCompareServer", fragment.faceCode, message, "retry declined, faceId=" + faceId);
        fragment.finish(result);
    }

    private WbFaceVerifyResult newResult(boolean success, String image, String resultSimilarity) {
        // orderNo comes from the SDK's kept input and liveRate from the fragment; the other values
        // come from the arguments. error and sign stay null for the caller to fill.
        WbFaceVerifyResult result = new WbFaceVerifyResult();
        result.isSuccess = success;
        result.orderNo = sdk.getInputData().orderNo;
        result.liveRate = liveRate;
        result.similarity = resultSimilarity;
        result.userImageString = image;
        return result;
    }

    private void finish(WbFaceVerifyResult result) {
        // Every outcome passes through here, and the listener receives the result before the
        // screen closes.
        sdk.getResultListener().onFinish(result);
        getActivity().finish();
    }

    static class UiHandler extends Handler {
        private final DynamicWave dynamicWave;

        UiHandler(DynamicWave dynamicWave) {
            // Always uses the main looper, whichever thread builds the handler.
            super(Looper.getMainLooper());
            this.dynamicWave = dynamicWave;
        }

        /**
         * Lets code that holds only the handler reach the wave view found in initViews.
         */
        DynamicWave getDynamicWave() {
            return dynamicWave;
        }
    }
}
