/*
 * Runs an Alipay payment off the main thread and reports the outcome on it. pay builds the quoted
 * order string, and a worker thread blocks in PayTask with it. The raw result is then posted to
 * the main looper: a paid status raises an EventBus event, and any other status shows a toast.
 */
package com.weltelor.chenaxiu.utils.pay;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.weltelor.chenaxiu.base.BaseActivity;
import com.weltelor.chenaxiu.utils.PostedEvent;

import java.util.Locale;

import de.greenrobot.event.EventBus;

/**
 * 支付宝支付。支付成功后向发起支付的界面发送事件（事件名为该界面的类名，附带 out_trade_no），
 * 由界面去后台登记支付流水；未完成支付时提示用户。
 */
public class AlipayUtils {

	/** 支付宝 resultStatus：9000 支付成功 */
	private static final String RESULT_PAID = "9000";

	private BaseActivity activity;

	public AlipayUtils(BaseActivity activity) {
		this.activity = activity;
	}

	public void pay(final String outTradeNo, String subject, String body, double amount) {
		// Locale.US with two decimals turns 12.5 into "12.50", always with a dot, whatever the
		// device locale.
		final String orderInfo = "out_trade_no=\"" + outTradeNo + "\"&subject=\"" + subject
				+ "\"&body=\"" + body + "\"&total_fee=\"" + String.format(Locale.US, "%.2f", amount) + "\"";
		final Handler handler = new Handler(Looper.getMainLooper());
		// PayTask.pay 会阻塞，不能在主线程调用
		new Thread(new Runnable() {

			@Override
			public void run() {
				final String result = new PayTask(activity).pay(orderInfo);
				// Posting to the main looper lets the toast and the EventBus subscribers run on
				// the UI thread.
				handler.post(new Runnable() {

					@Override
					public void run() {
						if (RESULT_PAID.equals(getResultStatus(result))) {
							EventBus.getDefault().post(new PostedEvent()
									.putEvent(activity.getClass().getName())
									.add("out_trade_no", outTradeNo));
						} else {
							Toast.makeText(activity, "支付未完成", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}).start();
	}

	/** 从 "resultStatus={9000};memo={...};result={...}" 中取出 resultStatus */
	private static String getResultStatus(String result) {
		// The result is split on ';'. The status is the text between the prefix and the last '}'
		// of the matching segment.
		for (String part : result.split(";")) {
			if (part.startsWith("resultStatus={")) {
				return part.substring("resultStatus={".length(), part.lastIndexOf("}"));
			}
		}
		// With no status segment the method returns "", which never equals RESULT_PAID, so the
		// payment is treated as not completed.
		return "";
	}
}
