package com.drateria.locationmanager.util;

import android.os.CountDownTimer;
import android.widget.Button;

/**
 * Counts a button down (e.g. "get code"): while counting it is disabled and shows the seconds
 * left; at the end it is enabled again, shows the finish text (or its default text) and the
 * listener is told.
 */
public class CountDownButtonHelper
{
	private final Button button;

	private final String defaultText;

	private final CountDownTimer timer;

	private int finishTextId;

	private OnFinishListener listener;

	/**
	 * @param button
	 *            the button to count down
	 * @param defaultText
	 *            text before the seconds while counting, and at the end when no finish text is set
	 * @param max
	 *            seconds to count
	 * @param interval
	 *            seconds between updates
	 */
	public CountDownButtonHelper(Button button, String defaultText, int max, int interval)
	{
		this.button = button;
		this.defaultText = defaultText == null ? "" : defaultText;
		// One extra millisecond so that the first tick still shows max seconds.
		timer = new CountDownTimer(max * 1000L + 1, interval * 1000L)
		{
			@Override
			public void onTick(long millisUntilFinished)
			{
				CountDownButtonHelper.this.button.setText(CountDownButtonHelper.this.defaultText
						+ (millisUntilFinished / 1000) + "s");
			}

			@Override
			public void onFinish()
			{
				CountDownButtonHelper.this.button.setEnabled(true);
				if (finishTextId != 0)
				{
					CountDownButtonHelper.this.button.setText(finishTextId);
				}
				else
				{
					CountDownButtonHelper.this.button.setText(CountDownButtonHelper.this.defaultText);
				}
				if (listener != null)
				{
					listener.onFinish();
				}
			}
		};
	}

	/**
	 * 开始倒计时
	 */
	public void start()
	{
		button.setEnabled(false);
		timer.start();
	}

	/**
	 * 倒计时结束时按钮显示的文字
	 */
	public void setFinishText(int resId)
	{
		finishTextId = resId;
	}

	public void setOnFinishListener(OnFinishListener listener)
	{
		this.listener = listener;
	}

	/**
	 * 倒计时结束的监听
	 */
	public interface OnFinishListener
	{
		void onFinish();
	}
}
