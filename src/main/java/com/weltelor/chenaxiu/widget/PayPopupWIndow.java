/*
 * A bottom popup that lets the user pick WeChat or Alipay and then starts the payment. The
 * constructor stores the order data and shows the formatted amount. It wires both rows, both
 * checkboxes and the confirm button to onClick. selectWeixin keeps the two checkboxes exclusive.
 * showAtLocation dims the activity window before the popup appears. Confirm dismisses the popup
 * and builds a trade number from type, order id and the current time. It hands that number to
 * AlipayUtils or to weixinPay, and both report the outcome on the main thread.
 */
package com.weltelor.chenaxiu.widget;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.weltelor.chenaxiu.R;
import com.weltelor.chenaxiu.base.BaseActivity;
import com.weltelor.chenaxiu.utils.PostedEvent;
import com.weltelor.chenaxiu.utils.pay.AlipayUtils;

import java.text.DecimalFormat;

import de.greenrobot.event.EventBus;

/**
 * 选择支付方式（支付宝 / 微信）并支付的底部弹窗。弹出时把界面调暗，关闭时由调用者恢复。
 * 支付成功后向 activity 发送事件（事件名为 activity 的类名，微信支付另加 "weixin"，附带 out_trade_no）。
 */
public class PayPopupWIndow extends PopupWindow implements View.OnClickListener {

	private int orderId;
	private BaseActivity activity;
	/**
	 * Only used as the first part of the trade number.
	 */
	private int type;
	private double amount;
	private String subject;
	private String body;

	private CheckBox checkbox_weipay;
	private CheckBox checkbox_alipay;

	/**
	 * @param type 支付类别（维修订单 1，加油订单 2），写入支付流水号
	 */
	public PayPopupWIndow(int orderId, BaseActivity activity, int type, double amount,
			String subject, String body) {
		super(activity);
		this.orderId = orderId;
		this.activity = activity;
		this.type = type;
		this.amount = amount;
		this.subject = subject;
		this.body = body;

		View view = LayoutInflater.from(activity).inflate(R.layout.pop_pay_way_layout, null);
		((TextView) view.findViewById(R.id.pay_money_num)).setText("¥" + new DecimalFormat("###,##0.00").format(amount));
		checkbox_weipay = (CheckBox) view.findViewById(R.id.checkbox_weipay);
		checkbox_alipay = (CheckBox) view.findViewById(R.id.checkbox_alipay);
		view.findViewById(R.id.layout_weixin_pay).setOnClickListener(this);
		view.findViewById(R.id.layout_alipaypay).setOnClickListener(this);
		checkbox_weipay.setOnClickListener(this);
		checkbox_alipay.setOnClickListener(this);
		view.findViewById(R.id.select_pay_sure).setOnClickListener(this);
		// Alipay starts out selected, so confirming without touching a choice pays with Alipay.
		selectWeixin(false);

		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		// With a background drawable set and outside touches enabled, a touch outside the popup
		// dismisses it; the transparent colour keeps the background invisible.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		// An alpha of 0.5 on the activity window's attributes dims the whole screen behind the
		// popup. Nothing in this class sets it back.
		lp.alpha = 0.5f;
		activity.getWindow().setAttributes(lp);
		super.showAtLocation(parent, gravity, x, y);
	}

	@Override
	public void onClick(View v) {
		// A row and its checkbox share a case, so tapping either one selects that method.
		switch (v.getId()) {
		case R.id.layout_weixin_pay:
		case R.id.checkbox_weipay:
			selectWeixin(true);
			break;
		case R.id.layout_alipaypay:
		case R.id.checkbox_alipay:
			selectWeixin(false);
			break;
		case R.id.select_pay_sure:
			dismiss();
			// Type 1, order 42 and time t give "1_42_t". Reading the clock makes each confirm
			// produce a new number.
			String outTradeNo = type + "_" + orderId + "_" + System.currentTimeMillis();
			// Only the WeChat box is checked; since selectWeixin keeps the boxes exclusive,
			// anything else means Alipay.
			if (checkbox_weipay.isChecked()) {
				weixinPay(outTradeNo);
			} else {
				new AlipayUtils(activity).pay(outTradeNo, subject, body, amount);
			}
			break;
		default:
			break;
		}
	}

	private void selectWeixin(boolean weixin) {
		checkbox_weipay.setChecked(weixin);
		checkbox_alipay.setChecked(!weixin);
	}

	private void weixinPay(final String outTradeNo) {
		final PayReq req = new PayReq();
		// The trade number goes in extData, the only field this code sets on the request.
		req.extData = outTradeNo;
		// The handler is created on the calling thread but bound to the main looper, so the posted
		// result always runs on the UI thread.
		final Handler handler = new Handler(Looper.getMainLooper());
		// 等待微信的支付结果，不能在主线程
		new Thread(new Runnable() {

			@Override
			public void run() {
				final PayResp resp = WXAPIFactory.createWXAPI(activity).sendReq(req);
				handler.post(new Runnable() {

					@Override
					public void run() {
						// Any errCode other than ERR_OK ends in the not-completed toast and no
						// event.
						if (resp.errCode == PayResp.ERR_OK) {
							EventBus.getDefault().post(new PostedEvent()
									.putEvent(activity.getClass().getName())
									.putEvent("weixin")
									.add("out_trade_no", outTradeNo));
						} else {
							Toast.makeText(activity, "支付未完成", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}).start();
	}
}
