/*
 * Modal dialog with a title, one editable text field and OK and Cancel buttons whose labels come
 * from string resources. Title, labels and message are kept in fields until onCreate inflates the
 * layout, so they may be set before the dialog is first shown. OK passes the current text to an
 * InputListener and leaves the dialog open; Cancel notifies the listener and dismisses.
 */
package com.drateria.locationmanager.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.Selection;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.drateria.base.util.CheckUtils;
import com.drateria.base.view.CustomDialog;
import com.drateria.locationmanager.R;

/**
 * <b>InputDialog的封装</b>
 * 通过一个要封装显示的内容<strong>String</strong> 来显示对话框
 * 或者通过显示隐藏对话框
 *
 */
public class InputDialog extends CustomDialog implements View.OnClickListener {

	public interface InputListener {
		public void onOkClick(String msg);

		public void onCancelClick();
	}

	private Context context;
	private EditText messageEdit;
	private TextView titleView;
	private Button confirmButton ,cancelButton;
	private String cancelText , okText;
	private String titleText;
	private String defaultMessage;
	private String message;
	private InputListener listener;

	/**
	 * @param context just any context
	 * @param okRes text of the ok button
	 * @param cancelRes text of the cancel button
	 */
	public InputDialog(Context context, int okRes, int cancelRes) {
		// Only resolves the button labels; no view exists until onCreate runs.
		super(context, R.style.dialog);
		this.context = context;
		this.okText = context.getResources().getString(okRes);
		this.cancelText = context.getResources().getString(cancelRes);
	}
	
	/**
	 * Only stores the text; it reaches the title view in initViews, so it takes effect only if
	 * called before the dialog is first created.
	 */
	public void setTitle(int res){
		titleText = context.getResources().getString(res);
	}
	
	/**
	 * Stored first so a message set before onCreate is applied by initViews; after creation
	 * fillMessage writes it at once.
	 */
	public void setMessage(String msg){
		this.message = msg;
		fillMessage();
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, which the framework requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_input);
		initViews();
		setListeners();
	}

	private void setListeners() {
		confirmButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}

	public void initViews() {
		titleView = (TextView) findViewById(R.id.title);
		
		messageEdit = (EditText) findViewById(R.id.message);
		
		confirmButton = (Button) findViewById(R.id.bt_ok);
		
		cancelButton= (Button) findViewById(R.id.bt_cancal);

		titleView.setText(titleText);
		confirmButton.setText(okText);
		cancelButton.setText(cancelText);
		fillMessage();
	}
	
	/**
	 * Returns quietly before the views exist; an empty message falls back to defaultMessage if
	 * that is non-empty, otherwise the field keeps its text.
	 */
	private void fillMessage(){
		if(CheckUtils.isNull(messageEdit))return;
		if(CheckUtils.isEmpty(message)){
			if(!CheckUtils.isEmpty(defaultMessage)){
				messageEdit.setText(defaultMessage);
			}
		}else{
			messageEdit.setText(message);
			// Puts the cursor after the last character so typing continues the preset text.
			Selection.setSelection(messageEdit.getText(), messageEdit.getText().toString().length());
		}
	}
	
	public void setListener(InputListener listener){
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.bt_ok:
			// OK does not dismiss; the listener decides whether to close the dialog, for example
			// after checking the text.
			String newMessage = messageEdit.getText().toString();
			if(listener != null){
				listener.onOkClick(newMessage);
			}
			break;
		case R.id.bt_cancal:
			if(listener != null){
				listener.onCancelClick();
			}
			dismiss();
			break;
		}
	}
	
}
