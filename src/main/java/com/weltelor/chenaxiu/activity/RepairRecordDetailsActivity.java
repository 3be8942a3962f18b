/*
 * Shows the progress of one repair order as a stack of stage sections: order placed, precheck,
 * settlement, payment and evaluation. onCreate takes the Order handed over as the "order" extra. A
 * falling-through switch on its state then fills every section from the reached stage down to the
 * first. show() writes the status text plus the shared order number, factory name and creation
 * time into one section. Amount lines use the pattern "###,##0.00", so 1234.5 becomes "1,234.50"
 * and 0 becomes "0.00".
 */
package com.weltelor.chenaxiu.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltelor.chenaxiu.R;
import com.weltelor.chenaxiu.base.BaseActivity;
import com.weltelor.chenaxiu.model.Order;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

/**
 * 维修记录详情页面
 */
@ContentView(R.layout.activity_repair_record_details)
public class RepairRecordDetailsActivity extends BaseActivity {

	// 返回按钮
	@ViewInject(R.id.left_image)
	private ImageView left_image;
	// 标题
	@ViewInject(R.id.title)
	private TextView title;
	// 初步预检订单状态
	@ViewInject(R.id.tv_initial_order_status)
	private TextView tv_initial_order_status;
	// 初步预检订单号
	@ViewInject(R.id.tv_initial_order_number)
	private TextView tv_initial_order_number;
	// 初步预检4s店名称
	@ViewInject(R.id.tv_initial_order_name)
	private TextView tv_initial_order_name;
	// 初步预检维修时间
	@ViewInject(R.id.tv_initial_order_repair_time)
	private TextView tv_initial_order_repair_time;
	// 正在预检订单状态
	@ViewInject(R.id.tv_previewing_order_status)
	private TextView tv_previewing_order_status;
	// 正在预检订单号
	@ViewInject(R.id.tv_previewing_order_number)
	private TextView tv_previewing_order_number;
	// 正在预检4s店名称
	@ViewInject(R.id.tv_previewing_order_name)
	private TextView tv_previewing_order_name;
	// 正在预检维修时间
	@ViewInject(R.id.tv_previewing_order_repair_time)
	private TextView tv_previewing_order_repair_time;
	// 正在预检确认
	@ViewInject(R.id.tv_previewing_order_sure)
	private TextView tv_previewing_order_sure;
	// 待支付订单状态
	@ViewInject(R.id.tv_payment_order_status)
	private TextView tv_payment_order_status;
	// 待支付订单号
	@ViewInject(R.id.tv_payment_order_number)
	private TextView tv_payment_order_number;
	// 待支付4s店名称
	@ViewInject(R.id.tv_payment_order_name)
	private TextView tv_payment_order_name;
	// 待支付维修时间
	@ViewInject(R.id.tv_payment_order_repair_time)
	private TextView tv_payment_order_repair_time;
	// 待支付总费用
	@ViewInject(R.id.tv_payment_order_money)
	private TextView tv_payment_order_money;
	// 待支付评价
	@ViewInject(R.id.tv_payment_order_comment)
	private TextView tv_payment_order_comment;
	// 已结算订单状态
	@ViewInject(R.id.tv_settlement_order_status)
	private TextView tv_settlement_order_status;
	// 已结算订单号
	@ViewInject(R.id.tv_settlement_order_number)
	private TextView tv_settlement_order_number;
	// 已结算4s店名称
	@ViewInject(R.id.tv_settlement_order_name)
	private TextView tv_settlement_order_name;
	// 已结算维修时间
	@ViewInject(R.id.tv_settlement_order_repair_time)
	private TextView tv_settlement_order_repair_time;
	// 已结算总费用
	@ViewInject(R.id.tv_settlement_order_money)
	private TextView tv_settlement_order_money;
	// 已结算确认
	@ViewInject(R.id.tv_settlement_order_sure)
	private TextView tv_settlement_order_sure;
	// 已评价订单状态
	@ViewInject(R.id.tv_finish_order_status)
	private TextView tv_finish_order_status;
	// 已评价订单号
	@ViewInject(R.id.tv_finish_order_number)
	private TextView tv_finish_order_number;
	// 已评价4s店名称
	@ViewInject(R.id.tv_finish_order_name)
	private TextView tv_finish_order_name;
	// 已评价维修时间
	@ViewInject(R.id.tv_finish_order_repair_time)
	private TextView tv_finish_order_repair_time;
	// 已评价总费用
	@ViewInject(R.id.tv_finish_order_money)
	private TextView tv_finish_order_money;
	/**
	 * Set in onCreate before the switch runs; show() reads it for every section it fills.
	 */
	private Order order;

	/**
	 * The stages the tapped order has reached show it; the later ones keep the layout's hints.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title.setText("维修记录");
		left_image.setVisibility(View.VISIBLE);
		// The intent must carry an Order under "order", since every line below reads from it.
		order = (Order) getIntent().getSerializableExtra("order");
		int state = order.getOrderState();
		// each stage falls through to the stages before it
		switch (state) {
		// Trace for state 6: the finish, payment, settlement, precheck and initial sections are
		// all filled. State 5 fills the same sections minus the finish one.
		case 6:
			show(tv_finish_order_status, "已评价，本次服务结束", tv_finish_order_number, tv_finish_order_name, tv_finish_order_repair_time);
			tv_finish_order_money.setText("实付金额：" + new DecimalFormat("###,##0.00").format(order.getPaymentAmount()) + "元");
		case 5:
			show(tv_payment_order_status, "已支付", tv_payment_order_number, tv_payment_order_name, tv_payment_order_repair_time);
			tv_payment_order_money.setText("实付金额：" + new DecimalFormat("###,##0.00").format(order.getPaymentAmount()) + "元");
			// Only state 6 reaches here with "已评价"; state 5 shows "待评价".
			tv_payment_order_comment.setText(state == 6 ? "已评价" : "待评价");
		case 4:
		// States 4 and 3 share one branch, and the confirmation text tells them apart: 3 shows the
		// settlement as still awaiting confirmation, while 4, 5 and 6 show it confirmed.
		case 3:
			show(tv_settlement_order_status, "结算单已开", tv_settlement_order_number, tv_settlement_order_name, tv_settlement_order_repair_time);
			// The settlement section shows the statement total charge (应付), while the payment and
			// finish sections show the amount actually paid (实付).
			tv_settlement_order_money.setText("应付金额：" + new DecimalFormat("###,##0.00").format(order.getStatementTotalCharge()) + "元");
			tv_settlement_order_sure.setText(state == 3 ? "待确认" : "已确认");
		case 2:
		// States 2 and 8 share the precheck branch: 8 shows "待确认" and 2 shows "已确认". Any later
		// state also falls into this branch and shows "已确认".
		case 8:
			show(tv_previewing_order_status, "预检单已开", tv_previewing_order_number, tv_previewing_order_name, tv_previewing_order_repair_time);
			tv_previewing_order_sure.setText(state == 8 ? "待确认" : "已确认");
		// Default catches -1 and any state not listed, such as 0 or 7, which fill only the initial
		// section. Only -1 shows "已取消".
		default:
			show(tv_initial_order_status, state == -1 ? "已取消" : "已下单", tv_initial_order_number, tv_initial_order_name, tv_initial_order_repair_time);
		}
	}

	/**
	 * Every section gets the same order number, factory name and creation time, so sections differ
	 * only in their status text and extra lines.
	 */
	private void show(TextView status, String text, TextView number, TextView name, TextView time) {
		status.setText(text);
		number.setText("订单号：" + order.getOrderNumber());
		// The order must carry a factory, as its name is read without a check.
		name.setText(order.getFactory().getFactoryName());
		// The creation time is shown to the minute, in year-month-day order.
		time.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(order.getCreatedOn()));
	}

	@OnClick(R.id.left_image)
	public void back(View view) {
		finish();
	}
}
