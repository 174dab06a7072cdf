/*
 * Non-cancel-on-touch loading dialog whose view is inflated in the constructor, so hint and title
 * can be set before it is shown. Showing and dismissing it also calls startLoading and stopLoading
 * on the owning activity when that activity is a WhereBaseActivity or WhereBaseFragmentActivity,
 * keeping the activity's loading state in step with the dialog.
 */
package com.drateria.locationmanager.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.drateria.base.view.CustomDialog;
import com.drateria.locationmanager.R;
import com.drateria.locationmanager.base.WhereBaseActivity;
import com.drateria.locationmanager.base.WhereBaseFragmentActivity;

/**
 * <b>加载动画DialogUtil类</b> 在WhereActivity 已经自己有了封装 优先使用WhereActivity中提供的参数
 */
public final class LoadingDialog extends CustomDialog {

	private View contentView;
	private TextView titleView, hintView;
	private View titleLayout;
	private Activity activity;

	/**
	 * 构造对象方法
	 * 
	 * @param activity
	 *            activity必须设置
	 */
	public LoadingDialog(Activity activity) {
		super(activity, R.style.dialog);
		this.activity = activity;
		// Inflated here rather than in onCreate so initViews has views to find and
		// showTitleAndHint works before the first show.
		this.contentView = View.inflate(activity, R.layout.dialog_view, null);
		initViews();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView; here it is also before super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// The back key can close it, while touches outside it cannot.
		setCancelable(true);
		setCanceledOnTouchOutside(false);
		setContentView(contentView);
	}

	private void initViews() {
		titleLayout = (View) contentView.findViewById(R.id.ll_title);
		titleView = (TextView) contentView.findViewById(R.id.title);
		hintView = (TextView) contentView.findViewById(R.id.hint);
	}

	
	/**
	 * Makes the title row visible, so a title hidden by an earlier showHintOnly call comes back.
	 */
	public void showTitleAndHint(int title, int hint) {
		titleLayout.setVisibility(View.VISIBLE);
		titleView.setText(title);
		hintView.setText(hint);
	}

	public void showHintOnly(int hint) {
		hintView.setText(hint);
		titleLayout.setVisibility(View.GONE);
	}

	public void setMessage(int hint) {
		showHintOnly(hint);
	}

	public void show() {
		super.show();
		// Any other Activity type gets the dialog alone with no loading notification.
		if (activity instanceof WhereBaseActivity) {
			WhereBaseActivity baseActivity = (WhereBaseActivity) activity;
			baseActivity.startLoading();
		} else if (activity instanceof WhereBaseFragmentActivity) {
			WhereBaseFragmentActivity baseActivity = (WhereBaseFragmentActivity) activity;
			baseActivity.startLoading();
		}
	}

	public void dismiss() {
		// Mirrors show so each startLoading has a matching stopLoading for the same activity
		// types.
		super.dismiss();
		if (activity instanceof WhereBaseActivity) {
			WhereBaseActivity baseActivity = (WhereBaseActivity) activity;
			baseActivity.stopLoading();
		} else if (activity instanceof WhereBaseFragmentActivity) {
			WhereBaseFragmentActivity baseActivity = (WhereBaseFragmentActivity) activity;
			baseActivity.stopLoading();
		}
	}
}
