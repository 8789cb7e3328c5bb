// Stand-in for the face SDK's confirm dialog: a title, a message and two buttons that call the
// listener.
package com.webank.facelight.ui.component;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ConfirmDialog extends Dialog {
    private final TextView title, message;
    private final Button confirm, cancel;
    private OnButtonClickListener listener;

    public ConfirmDialog(Activity activity) {
        super(activity);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(title = new TextView(activity));
        layout.addView(message = new TextView(activity));
        layout.addView(confirm = new Button(activity));
        layout.addView(cancel = new Button(activity));
        title.setId(android.R.id.text1);
        message.setId(android.R.id.message);
        confirm.setId(android.R.id.button1);
        cancel.setId(android.R.id.button2);
        confirm.setOnClickListener(v -> listener.onConfirm());
        cancel.setOnClickListener(v -> listener.onCancel());
        setContentView(layout);
    }

    public void setTitleText(String text) {
        title.setText(text);
    }

    public void setMessageText(String text) {
        message.setText(text);
    }

    public void setConfirmText(String text) {
        confirm.setText(text);
    }

    public void setCancelText(String text) {
        cancel.setText(text);
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        this.listener = listener;
    }

    public interface OnButtonClickListener {
        void onConfirm();

        void onCancel();
    }
}
