/*
 * Confirmation dialog with a fixed title, message and two buttons, all resolved from string
 * resources in the constructor. onCreate inflates the layout and wires both buttons to onClick,
 * which notifies an optional PromptListener and then dismisses for either choice.
 */
package com.drateria.locationmanager.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.drateria.base.view.CustomDialog;
import com.drateria.locationmanager.R;

public class PromptDialog extends CustomDialog implements View.OnClickListener {
    private TextView titleView , messageView;
    private Button okButton , cancelButton;
    private String cancelText , okText;
    private String titleText;
    private PromptListener listener;
    private String messageText;

    public interface PromptListener {
        void onConfirm();

        void onCancel();
    }

    /**
     * All four ids are string resources read immediately, so an invalid id fails here rather than
     * when shown.
     */
    public PromptDialog(Context context, int title, int message, int okRes, int cancelRes) {
        super(context, R.style.dialog);
        titleText = context.getResources().getString(title);
        messageText = context.getResources().getString(message);
        okText = context.getResources().getString(okRes);
        cancelText = context.getResources().getString(cancelRes);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Placed before setContentView, as the framework requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_prompt);
        initViews();
        setListeners();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.dialog_title);
        messageView = (TextView) findViewById(R.id.dialog_message);
        okButton = (Button) findViewById(R.id.dialog_bt_ok);
        cancelButton = (Button) findViewById(R.id.dialog_bt_cancal);

        titleView.setText(titleText);
        messageView.setText(messageText);
        okButton.setText(okText);
        cancelButton.setText(cancelText);
    }

    private void setListeners() {
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_bt_cancal:
                // The listener is optional; with none set, either button just closes the dialog.
                if (listener != null) {
                    listener.onCancel();
                }
                dismiss();
                break;
            case R.id.dialog_bt_ok:
                if (listener != null) {
                    listener.onConfirm();
                }
                // Dismiss comes after onConfirm, so the listener runs while the dialog is still
                // showing.
                dismiss();
                break;
        }
    }

    /**
     * May be called before or after the dialog is shown, since onClick reads the field at click
     * time.
     */
    public void setListener(PromptListener listener) {
        this.listener = listener;
    }

}
