/*
 * Shows a send-retry dialog as soon as it is constructed, because the constructor builds the
 * window and calls showDialog. Tapping retry calls RetryListener.onRetry(1) and then dismisses.
 * Cancel or the outer area dismiss without calling the listener, and the first back press also
 * dismisses.
 */
package com.drateria.locationmanager.popupwindow;

import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.drateria.base.view.CustomDialog;
import com.drateria.locationmanager.R;

public class SendRetryDialog{

	private CustomDialog customDialog;
	private Context context;
    private Button dialog, cancelButton;
    private RetryListener listener;

    public SendRetryDialog(Context context) {
        this.context=context;
        initDialog();
    }
    
	private void initDialog() {

		// The constructor is the only caller and customDialog starts out null, so this branch runs
		// once per instance.
		if (customDialog == null) {
			customDialog=new CustomDialog(context,R.style.custom_dialog);
			customDialog.setCanceledOnTouchOutside(true);
			Window window=customDialog.getWindow();
			WindowManager.LayoutParams lp=new WindowManager.LayoutParams();
			lp.width=WindowManager.LayoutParams.MATCH_PARENT;
			lp.height=WindowManager.LayoutParams.WRAP_CONTENT;
			lp.x=120;
			lp.y=100;
			window.setAttributes(lp);
			customDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
						// Only the first back press acts. Returning false leaves the event
						// unconsumed, so the normal back handling also applies.
						if (keyCode == KeyEvent.KEYCODE_BACK
								&& event.getRepeatCount() == 0) {
							dismiss();
							return false;
						} else {
							return false;
						}
					}
			});
			showDialog();
		}
	}


    private void showDialog() {
        customDialog.setContentView(R.layout.dialog_send);
        RelativeLayout more_view = (RelativeLayout) customDialog.findViewById(R.id.send_more_layout);
        LinearLayout pop_view = (LinearLayout) customDialog.findViewById(R.id.send_pop_layout);
        dialog = (Button) customDialog.findViewById(R.id.send_again);
        cancelButton = (Button) customDialog.findViewById(R.id.send_cancel);
        // The outer area and cancel share action -1, which dismisses. The inner panel gets 0,
        // which RetryClickListener ignores, so taps on the panel do nothing.
        more_view.setOnClickListener(new RetryClickListener(-1));
        pop_view.setOnClickListener(new RetryClickListener(0));
        cancelButton.setOnClickListener(new RetryClickListener(-1));
        dialog.setOnClickListener(new RetryClickListener(1));
        customDialog.show();
    }

    /**
     * 取消本对话框
     */
    private void dismiss() {
    	if (customDialog != null && customDialog.isShowing()) {
    		customDialog.dismiss();
        }
    }

    /**
     * The listener is read only when retry is clicked. Setting it right after the constructor,
     * while the dialog is already showing, is therefore in time.
     */
    public void setListener(RetryListener listener) {
        this.listener = listener;
    }

    public interface RetryListener {
        void onRetry(int which);
    }
    
    class RetryClickListener implements View.OnClickListener {

        private int action;

        public RetryClickListener(int action) {
            this.action=action;
        }

        @Override
        public void onClick(View view) {
            switch (action) {
                case 1://重试
                    listener.onRetry(1);
                    dismiss();
                    break;
                case -1://点击取消或者阴影区域
                    dismiss();
                    break;
            }
        }
    }
}
