/*
 * Builds one pager page per Factory in the list, filling a store card with logo, numbered name,
 * distance, address, phone, rating and a repair button that shows only for cooperating stores.
 * Tapping the card opens DetailActivity with the factory and trouble id, and tapping the phone
 * dials its digits. The repair button asks for confirmation and then calls createOrder.
 * createOrder posts the stored uuid and user id with the factory and trouble ids; when the status
 * is "1" it starts GpsService and PayActivity with the parsed Order. Each page view also serves as
 * its own pager key, which isViewFromObject and destroyItem rely on.
 */
package com.weltelor.chenaxiu.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.weltelor.chenaxiu.R;
import com.weltelor.chenaxiu.activity.DetailActivity;
import com.weltelor.chenaxiu.activity.PayActivity;
import com.weltelor.chenaxiu.base.BaseFragmentActivity;
import com.weltelor.chenaxiu.help.BitmapHelp;
import com.weltelor.chenaxiu.model.Factory;
import com.weltelor.chenaxiu.model.Order;
import com.weltelor.chenaxiu.service.GpsService;
import com.weltelor.chenaxiu.utils.AsyncHttpClientHelper;
import com.weltelor.chenaxiu.utils.JsonParse;
import com.weltelor.chenaxiu.utils.ResponseHandler;
import com.weltelor.chenaxiu.utils.SPUtils;
import com.weltelor.chenaxiu.utils.StringUtils;
import com.weltelor.chenaxiu.widget.PayAlertDialog;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class ShopPageradapter extends PagerAdapter {
	private List<Factory> lists;
	private BaseFragmentActivity context;
	private BitmapHelp bitmapUtils;
	private int trouble_id;
	private SPUtils spUtils;

	public ShopPageradapter(List<Factory> lists, BaseFragmentActivity context,int trouble_id) {
		this.lists=lists;
		this.context=context;
		this.trouble_id = trouble_id;
		bitmapUtils = BitmapHelp.getBitmapUtils(this.context, false, false);
		// The SPUtils singleton is initialised with the activity here because createOrder later
		// reads uuid and user_id from it.
		spUtils = SPUtils.getInstance();
		spUtils.init(context);
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) {
		// instantiateItem returns the inflated view itself as the key, so an identity comparison
		// is enough.
		return view == obj;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		View view = View.inflate(context, R.layout.item_shop_viewpager, null);
		if (!StringUtils.isEmpty(lists.get(position).getLogoUrl())) {
			// The image address is the factory's prefix, its logo path and a fixed size suffix
			// joined together; the image is skipped when the logo is empty.
			bitmapUtils.display(view.findViewById(R.id.iv_store_image),
					lists.get(position).getImgPrefix() + lists.get(position).getLogoUrl() + "!w128h128");
		}

		// Names are numbered from 1, so position 0 shows as "1.Name".
		if (!StringUtils.isEmpty(lists.get(position).getFactoryName())) {
			((TextView) view.findViewById(R.id.tv_store_name)).setText((position+1) + "." + lists.get(position).getFactoryName());
		}

		if (lists.get(position).getLocation() != null) {
			// Location must hold two comma-separated numbers. The first part goes in the same
			// argument slot as currentLongitude and the second in the slot for currentLatitude.
			// The result is shown to two decimals, so 3.14159 becomes "3.14km".
			String[] splits = lists.get(position).getLocation().split(",");
			double distance = StringUtils.getDistance(Double.valueOf(splits[0]), Double.valueOf(splits[1]),
					context.currentLongitude, context.currentLatitude);
			((TextView) view.findViewById(R.id.tv_store_distance))
					.setText(String.format("%.2f", distance) + "km");
		}

		if (!StringUtils.isEmpty(lists.get(position).getAddress())) {
			((TextView) view.findViewById(R.id.tv_store_address)).setText(lists.get(position).getAddress());
		} else {
			((TextView) view.findViewById(R.id.tv_store_address)).setText("");
		}

		final TextView telephone = (TextView) view.findViewById(R.id.tv_store_telephone);
		// The landline is preferred and the mobile number is the fallback; the click handler below
		// repeats the same choice.
		if (!StringUtils.isEmpty(lists.get(position).getPhoneNumber())) {
			telephone.setText(lists.get(position).getPhoneNumber());
		} else {
			telephone.setText(lists.get(position).getMobilePhone());
		}

		if (lists.get(position).getCompositeScore() != null) {
			((RatingBar) view.findViewById(R.id.rb_store_grade)).setRating(lists.get(position).getCompositeScore().floatValue()/2);
		}
		
		// This view carries the order listener set below, so only cooperating stores can start an
		// order.
		if (lists.get(position).isCooparate()) {
			view.findViewById(R.id.tv_store_here).setVisibility(View.VISIBLE);
		}else {
			view.findViewById(R.id.tv_store_here).setVisibility(View.GONE);
		}

		view.findViewById(R.id.layout_one).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,DetailActivity.class);
				intent.putExtra("factory", lists.get(position));
				intent.putExtra("trouble_id", ShopPageradapter.this.trouble_id);
				context.startActivity(intent);
			}
		});
		
		telephone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String tel = null;
				if (!StringUtils.isEmpty(lists.get(position).getPhoneNumber())) {
					tel = lists.get(position).getPhoneNumber();
				} else {
					tel = lists.get(position).getMobilePhone();
				}
				if (!StringUtils.isEmpty(tel)) {
					// Every non-digit is dropped before building the tel: URI, so "0571-8888 6666"
					// dials "057188886666".
					StringBuffer stringBuffer = new StringBuffer("");
					for (int i = 0; i < tel.length(); i++) {
						if (Character.isDigit(tel.charAt(i))) {
							stringBuffer.append(tel.charAt(i));
						}
					}
					Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + stringBuffer));
					context.startActivity(intent);
				}
			}
		});
		
		view.findViewById(R.id.tv_store_here).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final PayAlertDialog dialog = new PayAlertDialog.Builder(context).setTitle("温馨提示").setContent("您确定要到此门店修理？").setPositiveButton("确定", new PayAlertDialog.OnPayDialogListener() {
					
					@Override
					public void onClick(Dialog dialog2, int which) {
						dialog2.dismiss();
						createOrder(context, String.valueOf(lists.get(position).getFactoryId()), String.valueOf(trouble_id));
					}
				}).setNegativeButton("取消", new PayAlertDialog.OnPayDialogListener() {
					
					@Override
					public void onClick(Dialog dialog2, int which) {
						dialog2.dismiss();
					}
				}).create();
				// The dialog cannot be cancelled, so the user has to press either confirm or
				// cancel.
				dialog.setCancelable(false);
				dialog.show();
			}
		});
		
		// The page is attached to the container here and detached again in destroyItem.
		container.addView(view, 0);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
	
	/**
	 * 确认服务
	 */
	public void createOrder(Context context, String factoryId, String troubleId) {
		RequestParams entity = new RequestParams();
		// uuid and user_id fall back to empty strings when nothing has been stored.
		entity.put("uuid", (String)spUtils.get("uuid", ""));
		entity.put("customerId", (String) spUtils.get("user_id", ""));
		entity.put("factoryId", factoryId);
		entity.put("troubleId", troubleId);
		AsyncHttpClientHelper.post("https://203.0.113.10/order/createOrder", entity, new ResponseHandler(this.context) {

			@Override
			public void onSuccess(String content) {
				Log.i("sumu", "确认订单-------->" + content);
				// Only a first status of "1" moves on. Any other status ends this method without
				// further action.
				if ("1".equals(JsonParse.getStatus(content).get(0))) {
					Order order = JsonParse.getObject(content, Order.class);
					
					//开启服务
					Intent gpsSerVice = new Intent(ShopPageradapter.this.context,GpsService.class);
					gpsSerVice.putExtra("order", order);
					ShopPageradapter.this.context.startService(gpsSerVice);
					
					//跳转到确认服务页面
					Intent intent = new Intent(ShopPageradapter.this.context, PayActivity.class);
					intent.putExtra("order", order);
					ShopPageradapter.this.context.startActivity(intent);
				}
			}
		});
	}
}
