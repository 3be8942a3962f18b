/*
 * Builds each row of a gas-station list from a GasStation and wires up its actions. A row shows
 * the logo, name, address, the distance from the OilListActivity's current position, and the
 * discount. Tapping the logo opens the full image, the book button opens a date popup over the
 * list, and the navigate area opens NavigationActivity with the station's coordinates. Tapping the
 * row asks the activity through canScan whether a scan may start, then opens CaptureActivity with
 * the station. The book and navigate handlers get their station from view tags, and the other
 * handlers get it from the bound position.
 */
package com.weltelor.chenaxiu.adapter;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.weltelor.chenaxiu.R;
import com.weltelor.chenaxiu.activity.ImageDisPlayActivity;
import com.weltelor.chenaxiu.activity.NavigationActivity;
import com.weltelor.chenaxiu.activity.OilListActivity;
import com.weltelor.chenaxiu.base.BaseApplication;
import com.weltelor.chenaxiu.base.BaseChenaxiuAdapter;
import com.weltelor.chenaxiu.help.BitmapHelp;
import com.weltelor.chenaxiu.model.GasStation;
import com.weltelor.chenaxiu.qrcode.CaptureActivity;
import com.weltelor.chenaxiu.utils.StringUtils;
import com.weltelor.chenaxiu.widget.SelectDatePopupWindow;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 加油站界面的列表的adapter
 * 
 */
public class OilAdapter extends BaseChenaxiuAdapter<GasStation>{

	private BitmapHelp bitmapUtils;
	private BaseApplication application;
	
	/**
	 * Typed as OilListActivity because the distance step reads its currentLongitude and
	 * currentLatitude.
	 */
	private OilListActivity mContext;
	
	/**
	 * Used only as the anchor view for the popup that calendarDialog shows.
	 */
	private ListView listview_oil;
	
	int current_year;
	
	int current_month;
	
	int current_day;
	
	int  current_hour;
	
	int  current_minute;
	
	private StringBuffer timeStr = new StringBuffer();
	
	AlertDialog alertDialog = null;
	
	public OilAdapter(List<GasStation> list, OilListActivity context,ListView listview_oil) {
		super(list, context);
		bitmapUtils = BitmapHelp.getBitmapUtils(context,false,false);
		 application=BaseApplication.getInstance();
		 mContext = context;
		 this.listview_oil=listview_oil;
	}

	@Override
	public View createView(final int position , View convertView, ViewGroup parent) {
		Viewhoder viewhoder=null;
		
		// A fresh row inflates item_oil_layout and injects the holder; a recycled row takes the
		// holder from its tag.
		if (convertView==null) {
			viewhoder=new Viewhoder();
			convertView=inflater.inflate(R.layout.item_oil_layout, null);
			ViewUtils.inject(viewhoder, convertView);
			
			convertView.setTag(viewhoder);
		}else{
			viewhoder =(Viewhoder) convertView.getTag();
		}
		//标题图片
		if (!StringUtils.isEmpty(list.get(position).getLogoUrl())){
			// The thumbnail URL is the image prefix, then the logo path, then the "!w128h128"
			// suffix; with no logo the default image replaces whatever the recycled row showed.
			bitmapUtils.display(viewhoder.logo, list.get(position).getImgPrefix()+
					list.get(position).getLogoUrl()+"!w128h128");
		}else{
			viewhoder.logo.setImageResource(R.drawable.default_image);
		}
		// The viewer gets a one-item list holding the prefix plus the logo path without the size
		// suffix, and opens at index 0.
		viewhoder.logo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(v.getContext(), ImageDisPlayActivity.class);
				ArrayList<String> arrayList = new ArrayList<String>();
				String[] strarr = {list.get(position).getImgPrefix()+list.get(position).getLogoUrl()};
				Collections.addAll(arrayList, strarr);
				intent.putStringArrayListExtra("images", arrayList);
				intent.putExtra("index", 0);
				v.getContext().startActivity(intent);
			}
		});
		
		//标题
		if(!StringUtils.isEmpty(list.get(position).getName())){
			viewhoder.name.setText(list.get(position).getName());
		}else{
			viewhoder.name.setText("");
		}
		
		//地址
		if (!StringUtils.isEmpty(list.get(position).getAddress())){
			viewhoder.address.setText(list.get(position).getAddress());
		}else{
			viewhoder.address.setText("");
		}
		
		// The location must split into exactly two comma-separated numbers, longitude first, the
		// same order the navigate handler uses. A distance of 3.14159 shows as "距离3.14km".
		if(list.get(position).getLocation() != null && list.get(position).getLocation().split(",").length == 2){
			//距离
			String[] str = list.get(position).getLocation().split(",");
			double distance = StringUtils.getDistance(Double.valueOf(str[0]), Double.valueOf(str[1]), mContext.currentLongitude,
					mContext.currentLatitude);
			viewhoder.distance.setText("距离"+String.format("%.2f", distance)+"km");
		}else{
			viewhoder.distance.setText("");
		}
		//折扣
		if (list.get(position).getDiscountRate() != null) {
			// Only a rate whose string form is exactly "1" counts as no discount and is shown in
			// grey, and a null rate is treated the same way. Any other rate drops its first two
			// characters, so 0.88 shows as "88折>" in red.
			if (list.get(position).getDiscountRate().toString().equals("1")) {
				viewhoder.discount.setText("暂无优惠");
				viewhoder.discount.setTextColor(Color.parseColor("#666666"));
			}else{
				viewhoder.discount.setText(list.get(position).getDiscountRate().toString().substring(2,list.get(position).getDiscountRate().toString().length())+"折>");
				viewhoder.discount.setTextColor(Color.RED);
			}
		}else{
			viewhoder.discount.setText("暂无优惠");
			viewhoder.discount.setTextColor(Color.parseColor("#666666"));
		}
		
		//div上的预约加油  
		viewhoder.txt_oil_right_now.setTag(list.get(position));
		// The station is read back from the tag set just above at click time and passed to
		// calendarDialog.
		viewhoder.txt_oil_right_now.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				calendarDialog((GasStation) v.getTag());
			}
		});
		
		// Tapping the whole row starts a scan. canScan is called with true and a callback, and
		// only a callback with can set to true opens CaptureActivity with this row's station as
		// the "gasStation" extra.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//立即扫码
				((OilListActivity) context).canScan(true,new OilListActivity.CanScanListener() {
					
					@Override
					public void scan(boolean can) {
						if(can){
							Intent intent=new Intent(context,CaptureActivity.class);
							intent.putExtra("gasStation",OilAdapter.this.list.get(position));
							context.startActivity(intent);
						}
					}
				});
			}
		});
		// The station is stored in the tag so the click handler below can read it back.
		viewhoder.layout_oil_navigate.setTag(list.get(position));
		viewhoder.layout_oil_navigate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//位置路线规划
				GasStation gasStation = (GasStation)v.getTag();
				// Navigation needs a station with an address and a location that has two parts;
				// otherwise the tap does nothing. The second part is passed as toLat and the first
				// as toLong.
				if(gasStation!=null&&gasStation.getAddress()!=null&&gasStation.getLocation()!=null){
					String[]  lnglat = gasStation.getLocation().split(",");
					if (lnglat.length == 2) {
						Intent intent = new Intent(context, NavigationActivity.class);
						intent.putExtra("toLat", Double.valueOf(lnglat[1]));
						intent.putExtra("toLong", Double.valueOf(lnglat[0]));
						intent.putExtra("name", gasStation.getName());
						intent.putExtra("address", gasStation.getAddress());
						intent.putExtra("category", "oil");
						context.startActivity(intent);
					}
				}
				
			}
		});
		return convertView;
	}
	
	/**
	 * Holds one station row's views, each bound by ViewUtils.inject to the id in its annotation.
	 */
	public static class Viewhoder{
		@ViewInject(R.id.oil_icon)
		private ImageView logo;//侧面图
		
		@ViewInject(R.id.txt_oil_name)
		private TextView name; //名字
		
		@ViewInject(R.id.txt_oil_address)
		private TextView address;//地址
		
		@ViewInject(R.id.txt_oil_distance)
		private TextView distance;//距离
		
		@ViewInject(R.id.txt_oil_discount)
		private TextView discount;//折扣
		
		@ViewInject(R.id.txt_oil_right_now)
		private View txt_oil_right_now;//立即加油
		
		@ViewInject(R.id.layout_oil_navigate)
		private LinearLayout layout_oil_navigate;//路线规划按钮
	}
	/*
	 * 预约扫码的日历
	 */
	public void calendarDialog(GasStation gasStation) {
		// The popup gets the hosting OilListActivity and the station id. It is shown at the
		// bottom, centred horizontally, with no offset, and the list view only supplies the window
		// to attach to.
		SelectDatePopupWindow menuWindow = new SelectDatePopupWindow(
				(OilListActivity) context, gasStation.getStationId());
		menuWindow.showAtLocation(listview_oil, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	
}
