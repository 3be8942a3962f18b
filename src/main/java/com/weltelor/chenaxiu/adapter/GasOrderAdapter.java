/*
 * Builds each row of a fuel-order list from a GasOrder. A row shows the order number, the charged
 * and paid amounts, the balance deduction and the discount, each value wrapped in an Html.fromHtml
 * font tag; it also shows a relative time, the station's logo and name, and a status image with
 * buttons that depend on the order state. The state decides which of the pay and scan buttons is
 * visible and which carries the order as its tag. The pay button opens OilBillActivity and the
 * scan button opens CaptureActivity, both with the order passed as the "gasOrder" extra.
 */
package com.weltelor.chenaxiu.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltelor.chenaxiu.R;
import com.weltelor.chenaxiu.activity.OilBillActivity;
import com.weltelor.chenaxiu.base.BaseChenaxiuAdapter;
import com.weltelor.chenaxiu.help.BitmapHelp;
import com.weltelor.chenaxiu.model.GasOrder;
import com.weltelor.chenaxiu.qrcode.CaptureActivity;
import com.weltelor.chenaxiu.utils.StringUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

/**
 * 加油清单
 * 
 *
 */
public class GasOrderAdapter extends BaseChenaxiuAdapter<GasOrder> {
	
	private BitmapHelp bitmapUtils;
	
	public GasOrderAdapter(List<GasOrder> list, Context context) {
		super(list, context);
		bitmapUtils = BitmapHelp.getBitmapUtils(context,false,false);
	}

	@Override
	public View createView(final int position, View convertView, ViewGroup parent) {
		ViewHorder horder=null;
		// Standard holder reuse: inflate item_gas_order_layout and inject the holder on first use,
		// otherwise take the holder from the recycled view's tag.
		if (convertView==null) {
			convertView=inflater.inflate(R.layout.item_gas_order_layout, null);
			horder=new ViewHorder();
			ViewUtils.inject(horder, convertView);
			convertView.setTag(horder);
		}else {
			horder=(ViewHorder) convertView.getTag();
		}
		// Only the value sits inside the font tag, so only the number is coloured. A null amount
		// below is shown as a coloured 0 rather than "null".
		horder.orderId.setText(Html.fromHtml("订单编号："+"<font color = '#f36e20'>"+list.get(position).getOrderNumber()+"</font>"));
		if (list.get(position).getTotalCharge() != null) {
			horder.right_money.setText(Html.fromHtml("加油金额："+"<font color = '#f36e20'>"+list.get(position).getTotalCharge().toString()+"</font>"+"元"));
		} else {
			horder.right_money.setText(Html.fromHtml("加油金额："+"<font color = '#f36e20'>0"+"</font>"+"元"));
		}
		if (list.get(position).getPayCharge() != null) {
			horder.actual_money.setText(Html.fromHtml("实付金额："+"<font color = '#f36e20'>"+list.get(position).getPayCharge().toString()+"</font>"+"元"));
		} else {
			horder.actual_money.setText(Html.fromHtml("实付金额："+"<font color = '#f36e20'>0"+"</font>"+"元"));
		}
		if (list.get(position).getModifiedOn() != null) {
			// StringUtils.friendly_time turns the modification time into display text; a null time
			// clears the field.
			horder.time.setText(StringUtils.friendly_time(list.get(position).getModifiedOn()));
		} else {
			horder.time.setText("");
		}
		//加油站的相关信息
		if (list.get(position).getGasStation() != null) {
			if (!StringUtils.isEmpty(list.get(position).getGasStation().getLogoUrl())) {
				// The URL is built the same way as in the other lists: image prefix, then logo
				// path, then the "!w128h128" suffix.
				bitmapUtils.display(horder.icon, list.get(position).getGasStation().getImgPrefix()+list.get(position).getGasStation().getLogoUrl()+"!w128h128");
			}else {
				horder.icon.setImageResource(R.drawable.default_image);
			}
			if (!StringUtils.isEmpty(list.get(position).getGasStation().getName())) {
				horder.name.setText(list.get(position).getGasStation().getName());
			}
		}
		// A rate of exactly 1 means no discount and hides the field. Any other rate drops the
		// first two characters of its string form, so 0.85 shows as "85折"; this needs the string
		// to start with "0.".
		if(list.get(position).getDiscountRate().floatValue()==1){
			horder.txt_oil_discount.setVisibility(View.GONE);
		}else{
			horder.txt_oil_discount.setVisibility(View.VISIBLE);
			horder.txt_oil_discount.setText(Html.fromHtml("折扣："+"<font color = '#f36e20'>"
							+ list.get(position).getDiscountRate().toString().substring(2,list.get(position).getDiscountRate().toString().length())
							+"</font>"+"折"));
		}
		if (list.get(position).getGasBalanceUse() != null) {
			// The balance deduction is shown in 升, and a null value prints as 0.
			horder.txt_oil_order_deduction.setText(Html.fromHtml("余额抵扣："+"<font color = '#f36e20'>"+list.get(position).getGasBalanceUse().toString()+"</font>"+"升"));
		} else {
			horder.txt_oil_order_deduction.setText(Html.fromHtml("余额抵扣："+"<font color = '#f36e20'>0"+"</font>"+"升"));
		}
		//订单当前状态（0=加油中,1=已支付,2=已预约,3=已开票,4=已取消）
		if(list.get(position).getOrderState()==0){
			// State 0 is the only state that shows the pay button, and it tags the button with
			// this order.
			horder.txt_oil_order_state.setText("状态：加油中");
			horder.oil_record_pay.setVisibility(View.VISIBLE);
			horder.oil_record_pay.setTag(list.get(position));
			horder.oil_record_qrcode.setVisibility(View.GONE);
			// The status image is cleared so a recycled row does not keep another order's stamp.
			horder.record_status.setImageBitmap(null);
		}else if(list.get(position).getOrderState()==1){
			horder.txt_oil_order_state.setText("状态：已支付");
			horder.oil_record_pay.setVisibility(View.GONE);
			horder.oil_record_qrcode.setVisibility(View.GONE);
			horder.record_status.setImageResource(R.drawable.gasorder_pay);
		}else if(list.get(position).getOrderState()==2){
			horder.txt_oil_order_state.setText("状态：已预约");
			horder.oil_record_pay.setVisibility(View.GONE);
			// State 2 is the only state that tags the scan button and shows it; the scan click
			// handler reads the order back from this tag.
			horder.oil_record_qrcode.setTag(list.get(position));
			horder.oil_record_qrcode.setVisibility(View.VISIBLE);
			horder.record_status.setImageBitmap(null);
		}else if(list.get(position).getOrderState()==3){
			horder.txt_oil_order_state.setText("状态：已开票");
			horder.oil_record_pay.setVisibility(View.GONE);
			horder.oil_record_qrcode.setVisibility(View.GONE);
			horder.record_status.setImageResource(R.drawable.gasorder_invoice);
		}else{
			// Any state outside 0 to 3 is shown as cancelled.
			horder.txt_oil_order_state.setText("状态：已取消");
			horder.oil_record_pay.setVisibility(View.GONE);
			horder.oil_record_qrcode.setVisibility(View.GONE);
			horder.record_status.setImageResource(R.drawable.gasorder_cancel);
		}
		// The listener is replaced on every bind, so it uses this call's position. It takes the
		// order from the list at click time instead of from the tag set in state 0.
		horder.oil_record_pay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context,OilBillActivity.class);
				GasOrder go = list.get(position);
				// putExtra with an object compiles only if GasOrder is Serializable or Parcelable.
				intent.putExtra("gasOrder",go);
				Log.e("gasOrder", go.toString());
				context.startActivity(intent);
			}
		});
		horder.oil_record_qrcode.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context,CaptureActivity.class);
				// The button is visible only in state 2, which is where this tag is set, so the
				// cast reads the order bound to this row.
				intent.putExtra("gasOrder", (GasOrder)v.getTag());
				context.startActivity(intent);
			}
		});
		return convertView;
	}
	/*
	 * 判断所用字符串是否为空，
	 * 如果为空，赋值为0
	 * 否则不处理
	 * */
	private String getEmptyString(String value){
		// Null or whitespace-only input becomes "0". Any other value is returned unchanged and
		// untrimmed, so " 5 " stays " 5 ".
		if(value == null || value.trim().length() <1 ){
			return "0";
		}
		return value;
	}
	/**
	 * Holds one order row's views, each bound by ViewUtils.inject to the id in its annotation and
	 * kept in the row's tag.
	 */
	public class ViewHorder{
		@ViewInject(R.id.oil_order_icon)
		private ImageView icon;//侧面图
		
		@ViewInject(R.id.txt_order_oil_name)
		private TextView name;//名字
		
		@ViewInject(R.id.txt_order_oil_time)
		private TextView time;//时间
		
		@ViewInject(R.id.txt_order_right_money)
		private TextView right_money;//加油金额
		
		@ViewInject(R.id.txt_order_actual_money)
		private TextView actual_money;//实付金额
		
		@ViewInject(R.id.txt_order_id)
		private TextView orderId;//订单编号
		
		@ViewInject(R.id.txt_oil_order_state)
		private TextView txt_oil_order_state;//订单当前状态
		
		@ViewInject(R.id.txt_oil_order_deduction)
		private TextView txt_oil_order_deduction;//余额抵扣
		
		@ViewInject(R.id.txt_oil_discount)
		private TextView txt_oil_discount;//折扣
		
		@ViewInject(R.id.oil_record_pay) //去支付
		private Button oil_record_pay;
		
		@ViewInject(R.id.oil_record_qrcode) // 扫码
		private Button oil_record_qrcode;
		
		@ViewInject(R.id.img_status)
		private ImageView record_status;//状态
	}
}
