/*
 * Shows a confirm dialog that offers the user another verification try. It runs as a Runnable with
 * values captured at construction. It builds the dialog only when the fragment has none and an
 * activity is attached. It then sets the title, the message and a RetryDialogListener, which reads
 * faceImage, faceId, message and similarity back from this task.
 */
package com.webank.facelight.ui.fragment;

import com.webank.facelight.R;
import com.webank.facelight.ui.component.ConfirmDialog;

class ShowRetryDialogTask implements Runnable {
    final FaceVerifyFragment fragment;
    final String faceId;
    final String faceImage;
    final String message;
    final String similarity;
    final String title;

    /**
     * The argument order differs from the field order: title and message come first, then
     * faceImage, faceId and similarity.
     */
    ShowRetryDialogTask(FaceVerifyFragment fragment, String title, String message, String faceImage, String faceId, String similarity) {
        this.fragment = fragment;
        this.title = title;
        this.message = message;
        this.faceImage = faceImage;
        this.faceId = faceId;
        this.similarity = similarity;
    }

    @Override
    public void run() {
        // The dialog is built once and kept in retryDialog. Each run sets its own title, message
        // and listener on it.
        if (this.fragment.retryDialog == null) {
            if (this.fragment.getActivity() == null) {
                // With no activity and no existing dialog, the run does nothing.
                return;
            }
            if (this.fragment.progressDialog != null) {
                this.fragment.progressDialog.dismiss();
                // The progress dialog is cleared only on the run that first builds the retry
                // dialog.
                this.fragment.progressDialog = null;
            }
            ConfirmDialog dialog = new ConfirmDialog(this.fragment.getActivity());
            dialog.setConfirmText(this.fragment.getResString(R.string.wbcf_try_again));
            dialog.setCancelText(this.fragment.getResString(R.string.wbcf_no_try));
            this.fragment.retryDialog = dialog;
            this.fragment.retryDialog.getWindow().setBackgroundDrawableResource(R.color.wbcf_translucent_background);
        }
        this.fragment.retryDialog.setTitleText(this.title);
        this.fragment.retryDialog.setMessageText(this.message);
        this.fragment.retryDialog.setOnButtonClickListener(new RetryDialogListener(this));
        // The dialog is always configured, but it is shown only while the activity exists and is
        // not finishing.
        if (this.fragment.getActivity() != null && !this.fragment.getActivity().isFinishing()) {
            this.fragment.retryDialog.show();
        }
    }
}
