/*
 * Binds a list of repair orders into rows showing order number, creation time, shop, trouble text
 * and a status label. Per order state it chooses which action buttons, amount and stamp image
 * appear. The integer order state drives everything: it picks the label from a lookup table filled
 * in the constructor, the visibility branch in createView, and which screen the action button
 * opens. Each row's Order is stored as the tag of both buttons, and the click handlers read it
 * back from the tag, so a recycled row acts on the order it currently shows.
 */
package com.weltelor.chenaxiu.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltelor.chenaxiu.R;
import com.weltelor.chenaxiu.activity.EvaluateActivity;
import com.weltelor.chenaxiu.activity.PayActivity;
import com.weltelor.chenaxiu.base.BaseChenaxiuAdapter;
import com.weltelor.chenaxiu.model.Order;
import com.weltelor.chenaxiu.utils.SPUtils;
import com.weltelor.chenaxiu.utils.StringUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RepairRecordAdapter extends BaseChenaxiuAdapter<Order> {
	private SPUtils spUtils;
	/**
	 * Maps order state to its status label; states 1 and 7 share the same text, and a state not in
	 * the table yields null from map.get.
	 */
	private Map<Integer, String> map = new HashMap<Integer, String>();
private	SimpleDateFormat dateFormat = new SimpleDateFormat("yy-MM-dd HH:mm:ss");

	public RepairRecordAdapter(List<Order> list, Context context) {
		super(list, context);
		map.put(-1, "已取消");
		map.put(0, "来店途中，到店请确认");
		map.put(7, "等待预检");
		map.put(1, "等待预检");
		map.put(8, "预检单已开，请您尽快确认");
		map.put(2, "服务进行中，等待开结算单");
		map.put(3, "结算单已开，请您尽快确认");
		map.put(4, "结算单已确认，请您尽快支付");
		map.put(5, "已支付，请评价本次服务");
		map.put(6, "已评价，本次服务结束");
		spUtils = SPUtils.getInstance();
		spUtils.init(context);
	}

	@Override
	public View createView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_repair_record_layout,null);
			ViewUtils.inject(viewHolder, convertView);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		if(!StringUtils.isEmpty(list.get(position).getOrderNumber()))
			viewHolder.bill_number.setText("订单号：" + list.get(position).getOrderNumber());
		else
			viewHolder.bill_number.setText("");
		
		// status is read once per bind and captured by the button listener created below. That
		// listener is replaced on every bind, so a click uses the state from the row's latest
		// binding.
		int status = list.get(position).getOrderState();
		
		// Each optional field falls back to "" when missing so recycled rows keep no stale text.
		// Shop name and trouble text also need their nested objects to be non-null.
		if(list.get(position).getCreatedOn() != null)
			viewHolder.repair_time.setText(StringUtils.friendly_time(list.get(position).getCreatedOn()));
		else
			viewHolder.repair_time.setText("");
		if(list.get(position).getFactory() != null && list.get(position).getFactory().getFactoryName() != null)
			viewHolder.shop_name.setText(list.get(position).getFactory().getFactoryName());
		else
			viewHolder.shop_name.setText("");
		if(list.get(position).getTrouble() != null && list.get(position).getTrouble().getTextContent() != null)
			viewHolder.repair_bill_category.setText(list.get(position).getTrouble().getTextContent());
		else
			viewHolder.repair_bill_category.setText("");
		
		// The arrive button is shown only for state 0; INVISIBLE rather than GONE keeps its space
		// in the row for other states.
		viewHolder.sure_arrive_shop.setTag(list.get(position));
		if(status == 0){
			viewHolder.sure_arrive_shop.setVisibility(View.VISIBLE);
		}else
			viewHolder.sure_arrive_shop.setVisibility(View.INVISIBLE);
		
		
		viewHolder.repair_status.setText(map.get(status));
		viewHolder.repair_record_sure.setTag(list.get(position));
		
		// Each branch sets both the action layout and the stamp image, since a recycled row may
		// carry either from another state; money is set only where the layout is visible. States
		// -1 and 6 show the cancelled and finished stamps, while -1, 7, 1 and 2 hide the action
		// layout. A state outside these branches leaves visibility as the row was last bound.
		if(status == -1){
			viewHolder.layout_repair_sure.setVisibility(View.GONE);
			viewHolder.orderSignImg.setVisibility(View.VISIBLE);
			viewHolder.orderSignImg.setImageDrawable(context.getResources().getDrawable(R.drawable.order_signed_cancle));
		}else if(status == 0){//到店
			viewHolder.layout_repair_sure.setVisibility(View.VISIBLE);
			viewHolder.money.setVisibility(View.GONE);
			viewHolder.repair_record_sure.setText("取消订单");
			viewHolder.orderSignImg.setVisibility(View.GONE);
		}else if(status == 7){
			viewHolder.layout_repair_sure.setVisibility(View.GONE);
			viewHolder.orderSignImg.setVisibility(View.GONE);
		}else if(status == 1){
			viewHolder.layout_repair_sure.setVisibility(View.GONE);
					viewHolder.orderSignImg.setVisibility(View.GONE);
		}else if(status == 8){//预检单
			viewHolder.layout_repair_sure.setVisibility(View.VISIBLE);
			viewHolder.money.setVisibility(View.GONE);
			viewHolder.repair_record_sure.setText("确认");
			viewHolder.repair_record_sure.setVisibility(View.VISIBLE);
			viewHolder.orderSignImg.setVisibility(View.GONE);
		}else if(status == 2){//服务进行中
			viewHolder.layout_repair_sure.setVisibility(View.GONE);
			viewHolder.orderSignImg.setVisibility(View.GONE);
		}else if(status == 3){//去确认 
			viewHolder.layout_repair_sure.setVisibility(View.VISIBLE);
			viewHolder.money.setVisibility(View.VISIBLE);
			viewHolder.repair_record_sure.setText("确认");
			viewHolder.repair_record_sure.setVisibility(View.VISIBLE);
			viewHolder.orderSignImg.setVisibility(View.GONE);
			// States 3 and 4 show the statement total and 5 and 6 the payment amount. Each is
			// formatted with grouping and two decimals, so 1234.5 shows as "1,234.50" and 0 as
			// "0.00", then wrapped in a coloured font tag that Html.fromHtml renders.
			viewHolder.money.setText(Html.fromHtml("应付金额：<font color = '#f36e20'>" + new DecimalFormat("###,##0.00").format(list.get(position).getStatementTotalCharge()) + "</font>元"));
		}else if(status == 4){//去支付
			viewHolder.layout_repair_sure.setVisibility(View.VISIBLE);
			viewHolder.money.setVisibility(View.VISIBLE);
			viewHolder.money.setText(Html.fromHtml("应付金额：<font color = '#f36e20'>" + new DecimalFormat("###,##0.00").format(list.get(position).getStatementTotalCharge()) + "</font>元"));
			viewHolder.repair_record_sure.setText("去支付");
			viewHolder.repair_record_sure.setVisibility(View.VISIBLE);
			viewHolder.orderSignImg.setVisibility(View.GONE);
		}else if(status == 5){//评价
			viewHolder.layout_repair_sure.setVisibility(View.VISIBLE);
			viewHolder.money.setVisibility(View.VISIBLE);
			viewHolder.repair_record_sure.setText("评价");
			viewHolder.repair_record_sure.setVisibility(View.VISIBLE);
			viewHolder.orderSignImg.setVisibility(View.GONE);
			viewHolder.money.setText(Html.fromHtml("实付金额：<font color = '#f36e20'>" + new DecimalFormat("###,##0.00").format(list.get(position).getPaymentAmount()) + "</font>元"));
		}else if(status ==6){
			viewHolder.layout_repair_sure.setVisibility(View.VISIBLE);
			viewHolder.money.setVisibility(View.VISIBLE);
			viewHolder.repair_record_sure.setVisibility(View.VISIBLE);
			viewHolder.repair_record_sure.setText("查看评价");
			viewHolder.orderSignImg.setVisibility(View.VISIBLE);
			viewHolder.orderSignImg.setImageDrawable(context.getResources().getDrawable(R.drawable.order_signed_finish));
			viewHolder.money.setText(Html.fromHtml("实付金额：<font color = '#f36e20'>" + new DecimalFormat("###,##0.00").format(list.get(position).getPaymentAmount()) + "</font>元"));
		}

		// States 0, 8, 3 and 4 open PayActivity with flag true and the tagged order, and 5 and 6
		// open EvaluateActivity. For -1, 7, 1 and 2 the click does nothing, and their action
		// layout is hidden anyway.
		viewHolder.repair_record_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(status == 8){
					Intent intent = new Intent(context, PayActivity.class);
					intent.putExtra("flag", true);
					intent.putExtra("order", (Order)v.getTag());
					context.startActivity(intent);
				}else if(status == 3){
					Intent intent = new Intent(context, PayActivity.class);
					intent.putExtra("flag", true);
					intent.putExtra("order", (Order)v.getTag());
					context.startActivity(intent);
				}else if(status == 4){
					Intent intent = new Intent(context, PayActivity.class);
					intent.putExtra("flag", true);
					intent.putExtra("order", (Order)v.getTag());
					context.startActivity(intent);
				}else if(status == 5){
					Intent intent = new Intent(context, EvaluateActivity.class);
					intent.putExtra("order", (Order)v.getTag());
					context.startActivity(intent);
				}
				else if(status == 0){
					Intent intent = new Intent(context, PayActivity.class);
					intent.putExtra("flag", true);
					intent.putExtra("order", (Order)v.getTag());
					context.startActivity(intent);
				}else if(status == 6){
					Intent intent = new Intent(context, EvaluateActivity.class);
					intent.putExtra("order", (Order)v.getTag());
					context.startActivity(intent);
				}
			}
		});
		
		// Sends the same extras as the state-0 action button plus arrive_shop set to true.
		viewHolder.sure_arrive_shop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, PayActivity.class);
				intent.putExtra("flag", true);
				intent.putExtra("arrive_shop", true);
				intent.putExtra("order", (Order)v.getTag());
				context.startActivity(intent);
			}
		});

		return convertView;
	}

	public static class ViewHolder {
		@ViewInject(R.id.sure_arrive_shop)
		private TextView sure_arrive_shop;//点击确认已到达服务商按钮
		
		@ViewInject(R.id.bill_number)
		private TextView bill_number;
		
		@ViewInject(R.id.repair_time)
		private TextView repair_time;//报修时间
		
		@ViewInject(R.id.shop_name)
		private TextView shop_name;//商户名称
		
		@ViewInject(R.id.repair_bill_category)
		private TextView repair_bill_category;//维修项目分类
		
		@ViewInject(R.id.repair_status)
		private TextView repair_status;//报修状态
		
		@ViewInject(R.id.repair_record_sure)
		private Button repair_record_sure;//去确认、去评价按钮、查看评价
		
		@ViewInject(R.id.money)
		private TextView money;//应付金额
		
		@ViewInject(R.id.layout_repair_sure)
		private LinearLayout layout_repair_sure;// 去确认、评价带应付金额
		
		@ViewInject(R.id.order_img_sign)
		private ImageView orderSignImg;//订单完成、取消标记
	}
}
