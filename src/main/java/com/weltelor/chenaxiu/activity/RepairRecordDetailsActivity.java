package com.weltelor.chenaxiu.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltelor.chenaxiu.R;
import com.weltelor.chenaxiu.base.BaseActivity;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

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
	 * Only the shared title bar is set here. The stage views keep whatever text the layout gives
	 * them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This title is fixed for every record, whatever the order's stage.
		title.setText("维修记录");
		// The back icon is made visible here. Nothing in this class is bound to a click on it.
		left_image.setVisibility(View.VISIBLE);
	}
}
