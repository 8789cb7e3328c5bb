/*
 * Reacts to the buttons of the retry dialog built by ShowRetryDialogTask, and reaches the fragment
 * and the captured values through that task.
 */
package com.webank.facelight.ui.fragment;

import com.webank.facelight.ui.component.ConfirmDialog;

class RetryDialogListener implements ConfirmDialog.OnButtonClickListener {
    final ShowRetryDialogTask task;

    RetryDialogListener(ShowRetryDialogTask task) {
        this.task = task;
    }

    @Override
    public void onConfirm() {
        if (this.task.fragment.retryDialog != null) {
            // Confirm dismisses the dialog but leaves it in retryDialog, so the next
            // ShowRetryDialogTask run reuses it.
            this.task.fragment.retryDialog.dismiss();
        }
        this.task.fragment.retryConfirmed = true;
        this.task.fragment.presenter.changeState(1);
    }

    @Override
    public void onCancel() {
        // Cancel does not dismiss here. It hands the values captured by the task to onRetryDeclined.
        FaceVerifyFragment.onRetryDeclined(this.task.fragment, this.task.faceImage, this.task.faceId, this.task.message, this.task.similarity);
    }
}
