/*
 * Shows one repair shop's details and lets the user call it, navigate to it, chat with it, browse
 * its photos and comments, and place a repair order or a booking there. onCreate reads the shop
 * passed in the intent. getFactoryDetail then posts its id, replaces the shared factory field with
 * the server copy, fills the screen through showInfo and chains getFactoryCommentList. Click
 * handlers all read that same factory field, so what they show depends on whether the detail
 * response has arrived. Orders go through createOrder, either at once after a confirm dialog or
 * with a time delivered later through the event handler.
 */
package com.weltelor.chenaxiu.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weltelor.chenaxiu.R;
import com.weltelor.chenaxiu.base.BaseActivity;
import com.weltelor.chenaxiu.help.BitmapHelp;
import com.weltelor.chenaxiu.model.Factory;
import com.weltelor.chenaxiu.model.Order;
import com.weltelor.chenaxiu.model.Rating;
import com.weltelor.chenaxiu.service.GpsService;
import com.weltelor.chenaxiu.utils.AsyncHttpClientHelper;
import com.weltelor.chenaxiu.utils.JsonParse;
import com.weltelor.chenaxiu.utils.PostedEvent;
import com.weltelor.chenaxiu.utils.ResponseHandler;
import com.weltelor.chenaxiu.utils.StringUtils;
import com.weltelor.chenaxiu.widget.PayAlertDialog;
import com.weltelor.chenaxiu.widget.SelectDatePopupWindow;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.RequestParams;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@ContentView(R.layout.activity_detail_layout)
public class DetailActivity extends BaseActivity{

	/**
	 * Replaced in onCreate by the intent's shop and again by the server's detail copy; every
	 * handler reads whichever value is current.
	 */
	private Factory factory = new Factory();
	private static final String TAG = DetailActivity.class.getName();
	@ViewInject(R.id.user_icon)
	private ImageView user_icon;

	@ViewInject(R.id.layout_person_evaluate)
	private LinearLayout layout_person_evaluate;

	@ViewInject(R.id.user_name)
	private TextView user_name;

	@ViewInject(R.id.tv_user_name)
	private TextView tv_user_name;

	@ViewInject(R.id.comment_detail)
	private TextView comment_detail;

	@ViewInject(R.id.comment_date)
	private TextView comment_date;

	@ViewInject(R.id.ratingBar)
	private RatingBar ratingBar;

	@ViewInject(R.id.rating_person_evaluate)
	private RatingBar rating_person_evaluate;

	@ViewInject(R.id.factory_distance)
	private TextView factory_distance;

	@ViewInject(R.id.rb_store_grade)
	private RatingBar rb_store_grade;

	@ViewInject(R.id.tv_store_name)
	private TextView tv_store_name;

	@ViewInject(R.id.tv_store_major_in)
	private TextView tv_store_major_in;

	@ViewInject(R.id.tv_store_address)
	private TextView tv_store_address;

	@ViewInject(R.id.tv_store_phone)
	private TextView tv_store_phone;

	@ViewInject(R.id.tv_store_business_time)
	private TextView tv_store_business_time;

	@ViewInject(R.id.iv_store_image)
	private ImageView iv_store_image;

	@ViewInject(R.id.layout_two)
	private RelativeLayout layout_two;

	@ViewInject(R.id.notice_content)
	private TextView notice_content;

	/**
	 * Stays null until the comment list request succeeds; onCommentclick opens the list only when
	 * this holds at least one entry.
	 */
	private List<Rating> ratings;

	@ViewInject(R.id.left_image)
	private ImageView left_image;

	@ViewInject(R.id.title)
	private TextView title;

	@ViewInject(R.id.layout_comment)
	private LinearLayout layout_comment;

	@ViewInject(R.id.text_comment)
	private TextView text_comment;

	@ViewInject(R.id.layout_nav)
	private LinearLayout layout_nav;

	@ViewInject(R.id.image_num)
	private TextView image_num;

	@ViewInject(R.id.notice_layout)
	private LinearLayout notice_layout;

	@ViewInject(R.id.layout_four)
	private RelativeLayout layout_four;

	@ViewInject(R.id.layout_tree)
	private RelativeLayout layout_tree;

	@ViewInject(R.id.repair_appoint)
	private Button repair_appoint;

	@ViewInject(R.id.btn_repair)
	private Button btn_repair;

	@ViewInject(R.id.txt_evaluate_num)
	private TextView txt_evaluate_num;

	@ViewInject(R.id.goodAt_carBrands)
	private TextView goodAt_carBrands;

	@ViewInject(R.id.price_heli)
	private TextView price_heli;

	@ViewInject(R.id.technology_zuihao)
	private TextView technology_zuihao;

	@ViewInject(R.id.service_zuijia)
	private TextView service_zuijia;

	@ViewInject(R.id.layout_service_item_content)
	private LinearLayout layout_service_item_content;

	@ViewInject(R.id.txt_service_item_more)
	private TextView txt_service_item_more;

	@ViewInject(R.id.submit_bt)
	private TextView submit_bt;

	@ViewInject(R.id.layout_service_item)
	private LinearLayout layout_service_item;

	@ViewInject(R.id.layout_export)
	private LinearLayout layout_export;

	@ViewInject(R.id.txt_expert)
	private TextView txt_expert;

	@ViewInject(R.id.layout_expert_item_content)
	private LinearLayout layout_expert_item_content;

	@ViewInject(R.id.person_evaluate_score)
	private TextView person_evaluate_score;

	@ViewInject(R.id.layout_user_comment)
	private LinearLayout layout_user_comment;

	@ViewInject(R.id.layout_bottom_connection)
	private LinearLayout layout_bottom_connection;

	@ViewInject(R.id.layout_store_introduce)
	private LinearLayout layout_store_introduce;

	private BitmapHelp bitmapUtils;

	/**
	 * Copied from the intent's shop; 0 means onCreate makes no detail request.
	 */
	private int factoryId;

	private SimpleDateFormat format;

	/**
	 * Sent with every order and booking; it is 0 when the intent carries no value.
	 */
	private int trouble_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		factory = (Factory) getIntent().getSerializableExtra("factory");
		trouble_id = getIntent().getIntExtra("trouble_id", 0);
		factoryId = factory.getFactoryId();
		bitmapUtils = BitmapHelp.getBitmapUtils(this, false, false);
		// base_url is an inherited field, filled here from a string resource.
		base_url = getResources().getString(R.string.base_url);
		title.setText("门店详情");
		left_image.setVisibility(View.VISIBLE);
		format = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
		//获取门店详细信息
		if(factoryId != 0){
			// Only a nonzero id triggers the fetch. With id 0, showInfo never runs and the views
			// keep their layout content.
			getFactoryDetail(factoryId + "");
		}
		if(!factory.isCooparate()){
			// Hiding this bar also removes the view the booking popup is anchored to.
			layout_bottom_connection.setVisibility(View.GONE);
		}
	}

	/**
	 * 拨打电话
	 * 
	 * @param v
	 */
	@OnClick(R.id.tel)
	public void onTelclick(View v) {
		if(factory != null){
			String number = "";
			// The landline wins; the mobile number is used only when the landline is empty.
			if(!StringUtils.isEmpty(factory.getPhoneNumber())){
				number = factory.getPhoneNumber();
			}else{
				number = factory.getMobilePhone();
			}
			if(StringUtils.isEmpty(number)){
				return;
			}
			StringBuffer sb = new StringBuffer("");
			// Keeps digits only, so "(12) 345-67" dials "1234567". Plus signs, spaces and dashes
			// are dropped.
			for (int i = 0; i < number.length(); i++) {  
			   char item = number.charAt(i);  
			   if (Character.isDigit(item)) {  
				   sb.append(number.charAt(i));  
			    }  
			}
			// ACTION_CALL dials directly rather than opening the dialer, which Android allows only
			// with the CALL_PHONE permission.
			Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+sb));
			startActivity(intent);
		}
	}

	/**
	 * 导航
	 */
	@OnClick(R.id.nev)
	public void onNevclick(View v) {
		if(factory == null || factory.getAddress() == null || factory.getLocation() == null){
			return;
		}
		// Location holds two comma-separated numbers. The second goes out as latitude and the
		// first as longitude, so "120.1,30.2" gives toLat 30.2 and toLong 120.1. Any other number
		// of parts does nothing, and a non-numeric part makes Double.valueOf throw.
		String[] latlog = factory.getLocation().split(",");
		if(2 == latlog.length){
			Intent it = new Intent(this,NavigationActivity.class);
			it.putExtra("toLat", Double.valueOf(latlog[1]));
			it.putExtra("toLong",Double.valueOf(latlog[0]));
			it.putExtra("name", factory.getFactoryName());
			it.putExtra("address", factory.getAddress());
			startActivity(it);
		}
	}

	/**
	 * 评论
	 */
	@OnClick(R.id.layout_comment)
	public void onCommentclick(View v) {
		// Comments open only after getFactoryCommentList has loaded a non-empty list; before that,
		// taps are ignored.
		if(ratings != null && ratings.size() >0){
			Intent intent = new Intent(this,CommentListActivity.class);
			intent.putExtra("factoryId", factory.getFactoryId());
			startActivity(intent);
		}
	}

	/**
	 * 返回
	 */
	@OnClick(R.id.back)
	public void onBackclick(View v) {
		finish();
	}

	/**
	 * 图片列表
	 */
	@OnClick(R.id.layout_four)
	public void gotoImageList(View v) {
		if(factory.getPhotosList() == null || factory.getPhotosList().size() == 0){
			return;
		}
		Intent intent = new Intent(this,ImageListActivity.class);
		String[] strs = new String[factory.getPhotosList().size()];
		// Each photo name is URL-encoded and put after the shop's image prefix. Every Java
		// platform supports UTF-8, so the catch is not reached in practice.
		for(int i = 0; i < strs.length; i++){
			try {
				strs[i] = factory.getImgPrefix()+URLEncoder.encode(
						factory.getPhotosList().get(i),"UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		intent.putExtra("photolist", strs);
		startActivity(intent);
	}


	/**
	 * 修理
	 */
	@OnClick(R.id.btn_repair)
	public void onRepairClick(View view) { 
		// The dialog cannot be dismissed by back or outside taps, so the user must choose confirm
		// or cancel.
		PayAlertDialog confirmDialog = new PayAlertDialog.Builder(this)
		.setTitle("温馨提示")
		.setContent("您确定要到此门店修理？")
		.setPositiveButton("确定", new PayAlertDialog.OnPayDialogListener() {

			@Override
			public void onClick(Dialog dialog, int which) {
				dialog.dismiss();
				// A null reservationTime makes createOrder place an immediate order rather than a
				// booking.
				createOrder(DetailActivity.this, factory.getFactoryId() + "", trouble_id + "", null);
			}
		})
		.setNegativeButton("取消", new PayAlertDialog.OnPayDialogListener() {

			@Override
			public void onClick(Dialog dialog, int which) {
				dialog.dismiss();
			}
		}).create();
		confirmDialog.setCancelable(false);
		confirmDialog.show();
	}

	/**
	 * 预约
	 * @param view
	 */
	@OnClick(R.id.repair_appoint)
	public void appoint(View view){
		// onEventMainThread turns an appoint_time event whose from is this activity into a booking
		// with the chosen time.
		SelectDatePopupWindow menuWindow = new SelectDatePopupWindow(DetailActivity.this);
		menuWindow.showAtLocation(layout_bottom_connection, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * 获取门店详情
	 * @param factoryId
	 */
	public void getFactoryDetail(String factoryId) {
		// Posts the shop id. On status "1" it refreshes the factory field and the screen, then
		// fetches comments; on "-1" it calls the inherited dialog(); any other status is ignored.
		showLoadingDialog(true);
		RequestParams params = new RequestParams();
		params.put("factoryId", factoryId);
		AsyncHttpClientHelper.post("https://203.0.113.10/factory/getFactoryDetail", params, new ResponseHandler(this) {
			@Override
			public void onSuccess(String content) {
				Log.i("devlog", "门店详情-------->" + content);
				// The status is the first element of the list returned by JsonParse.getStatus.
				if("1".equals(JsonParse.getStatus(content).get(0))){
					Factory detail = JsonParse.getObject(content, Factory.class);
					// If parsing yields null, the intent's shop is kept and showInfo is skipped,
					// but comments are still fetched.
					if(detail != null){
						factory = detail;
						showInfo();		
					}
					getFactoryCommentList();
				}else if("-1".equals(JsonParse.getStatus(content).get(0))){
					dialog();
				}
			}
		});
	}

	/**
	 * 生成预约单或者订单
	 * @param context
	 * @param factoryId 修理厂ID
	 * @param troubleId 故障单ID
	 * @param reservationTime 预约时间
	 */
	public void createOrder(final Context context, String factoryId, String troubleId, final String reservationTime){
		showLoadingDialog(true);
		RequestParams params = new RequestParams();
		// The uuid and user id come from the inherited spUtils store and are sent as empty strings
		// when absent.
		params.put("uuid", (String)spUtils.get("uuid", ""));
		params.put("customerId", (String)spUtils.get("user_id", ""));
		params.put("factoryId", factoryId);
		params.put("troubleId", troubleId);
		// Only bookings carry reservationTime, in the yyyyMMddHHmm form built by
		// onEventMainThread.
		if(reservationTime != null){
			params.put("reservationTime", reservationTime);
		}
		AsyncHttpClientHelper.post("https://203.0.113.10/order/createOrder", params, new ResponseHandler(this) {
			
			@Override
			public void onSuccess(String content) {
				Log.i("devlog", "确认订单-------->" + content);
				if("1".equals(JsonParse.getStatus(content).get(0))){
					// reservationTime is captured from the call, so the response branch matches
					// the kind of request that was sent.
					if(reservationTime != null){
						Toast.makeText(DetailActivity.this, "预约成功", Toast.LENGTH_LONG).show();
					}else{
						// For an immediate order, the same parsed Order is handed both to
						// GpsService and to PayActivity.
						Order order = JsonParse.getObject(content, Order.class);
						//启动GPS服务
						Intent it = new Intent(context, GpsService.class);
						it.putExtra("order", order);
						context.startService(it);
						
						//进入支付界面
						Intent intent = new Intent(context,PayActivity.class);
						intent.putExtra("order", order);
						context.startActivity(intent);
					}
				}else if("-1".equals(JsonParse.getStatus(content).get(0))){
					dialog();
				}
			}
		});
	}

	/**
	 * 在线咨询
	 * @param view
	 */
	@OnClick(R.id.submit_bt)
	public void onConsultClick(View view){
		// Chat needs the shop's IM user name. The logo, when present, is URL-encoded and prefixed
		// like the photos; otherwise null is passed.
		if(factory.getImUserName() != null){
			try {
				chat(factory.getImUserName(), DbUtils.create(this), 
						factory.getFactoryName(), factory.getLogoUrl() == null ? null : factory.getImgPrefix()+URLEncoder.encode(factory.getLogoUrl(),"UTF-8"),
						false, null);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}else{
			Toast.makeText(this, "修理厂信息不全，无法在线聊天", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 显示界面信息
	 */
	public void showInfo(){
		// Fills every section from the factory field. It runs only after a successful detail
		// response.
		tv_store_name.setText(factory.getFactoryName());
		String brands = factory.getCarBrands();
		if(!StringUtils.isEmpty(brands)){
			// Comma-separated brands are joined with slashes, so "A,B,C" shows as "A/B/C".
			String[] carbrands = brands.split(",");
			StringBuffer sb = new StringBuffer();
			for(int i = 0; i < carbrands.length ; i ++){
				sb.append(carbrands[i]);
				if(i != (carbrands.length-1)){
					sb.append("/");
				}
			}
			goodAt_carBrands.setText(sb);
		}else{
			goodAt_carBrands.setText("暂时没有哦");
		}
		if(factory.getCompositeScore() != null){
			layout_person_evaluate.setVisibility(View.VISIBLE);
			// Stars show half the composite score. The text rounds it half-up by adding 0.5 and
			// truncating, so 8.6 gives 4.3 stars and "9分".
			rb_store_grade.setRating(factory.getCompositeScore().floatValue()/2);	
			rating_person_evaluate.setRating(factory.getCompositeScore().floatValue()/2);
			person_evaluate_score.setText(((int)(factory.getCompositeScore().floatValue()+0.5f))+"分");	
		}else{
			layout_person_evaluate.setVisibility(View.GONE);
			rb_store_grade.setRating(0);
			rating_person_evaluate.setRating(0);
			person_evaluate_score.setText("0分");
		}
		if(factory.getPriceScore() != null){
			// Each sub-score uses the same rounding: 7.4 shows 7 and 7.5 shows 8.
			price_heli.setText("价格合理" + ((int)(factory.getPriceScore().floatValue() + 0.5f)) +"分");
		}else{
			price_heli.setText("价格合理0分");
		}
		if(factory.getTechnicalScore() != null){
			technology_zuihao.setText("技术最好"+ ((int)(factory.getTechnicalScore().floatValue() + 0.5f)) +"分");
		}else{
			technology_zuihao.setText("技术最好0分");
		}
		if(factory.getServiceScore() != null){
			service_zuijia.setText("服务最佳"+ ((int)(factory.getServiceScore().floatValue() + 0.5f)) +"分");
		}else{
			service_zuijia.setText("服务最佳0分");
		}
		if( !StringUtils.isEmpty(factory.getAddress())){
			tv_store_address.setText(factory.getAddress());
		}
		if(factory.getLocation() != null){
			String [] lngLat = factory.getLocation().split(",");
			//计算距离显示
			if(currentLatitude != 0){
				double distance = StringUtils.getDistance(Double.valueOf(lngLat[0]),
						Double.valueOf(lngLat[1]), currentLongitude,currentLatitude);
				tv_store_address.setText(Html.fromHtml(factory.getAddress()+
						"   "+
						"<font color = '#999999'>" +
						String.format("%.2f", distance)+
						"km</font>"));
			}			
		}
		if( !StringUtils.isEmpty(factory.getPhoneNumber())){
			// This falls back to the mobile number even when that is empty too.
			tv_store_phone.setText(factory.getPhoneNumber());
		}else{
			tv_store_phone.setText(factory.getMobilePhone());
		} 
		if(!StringUtils.isEmpty(factory.getOpeningTime()) && !StringUtils.isEmpty(factory.getClosingTime())){
			tv_store_business_time.setText(factory.getOpeningTime()+"~"+factory.getClosingTime()); 
		}else{
			tv_store_business_time.setText("暂无说明哟"); 
		}	
		if( !StringUtils.isEmpty(factory.getProfile())){
			tv_store_major_in.setText(factory.getProfile());
		}else{
			// An empty profile hides the whole section instead of showing placeholder text.
			layout_two.setVisibility(View.GONE);
		}
		if( !StringUtils.isEmpty(factory.getNotice())){
			notice_content.setText(factory.getNotice());
		}else{
			notice_content.setText("暂时没有公示哦！");
		}	
		if(!StringUtils.isEmpty(factory.getLogoUrl())){
			// The logo name is appended without URL encoding, unlike the photo and expert image
			// names, and a size suffix is added.
			bitmapUtils.display(iv_store_image, factory.getImgPrefix() + factory.getLogoUrl() + "!w128h128");
		}
		if(factory.getPhotosList() == null|| factory.getPhotosList().size() == 0){
			image_num.setText("0");
		}else{
			image_num.setText(factory.getPhotosList().size()+"");
		}
		//服务项目
		if(factory.getFactoryServicePriceLst() != null && factory.getFactoryServicePriceLst().size() > 0){
			layout_service_item.setVisibility(View.VISIBLE);
			int size = factory.getFactoryServicePriceLst().size();
			for(int i = 0; i < size; i ++){
				if(i == 2){
					txt_service_item_more.setVisibility(View.VISIBLE);
					break;
				}
				View view = View.inflate(this, R.layout.item_service_items_layout, null);
				TextView service_name = (TextView) view.findViewById(R.id.service_name);
				TextView service_price = (TextView) view.findViewById(R.id.service_price);
				TextView standard_price = (TextView) view.findViewById(R.id.standard_price);
				View line_bottom = view.findViewById(R.id.line_bottom);
				service_name.setText(factory.getFactoryServicePriceLst()
						.get(i).getServiceName());
				if(factory.getFactoryServicePriceLst().get(i).getPrice() != null){
					// Prices are formatted with grouping and at most two decimals, so 1234.5 shows
					// "¥ 1,234.5" and 80 shows "¥ 80". The standard price is also struck through.
					service_price.setText(new DecimalFormat("¥ ###,##0.##").format
							(factory.getFactoryServicePriceLst().get(i).getPrice().floatValue()));
				}
				if(factory.getFactoryServicePriceLst().get(i).getStandPrice() != null){
					standard_price.setText(new DecimalFormat("¥ ###,##0.##").format
							(factory.getFactoryServicePriceLst().get(i).getStandPrice().floatValue()));
					standard_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				}
				// The divider is hidden only on the row that is last in the full list, which
				// happens here only when there are at most two entries.
				if(i == factory.getFactoryServicePriceLst().size() - 1){
					line_bottom.setVisibility(View.GONE);
				}else{
					line_bottom.setVisibility(View.VISIBLE);
				}
				layout_service_item_content.addView(view);
			}
		}else{			
			layout_service_item.setVisibility(View.GONE);
		}
		//修理专家
		if(factory.getFactoryTechinicianLst() != null && factory.getFactoryTechinicianLst().size() > 0){
			layout_export.setVisibility(View.VISIBLE);
			int size = factory.getFactoryTechinicianLst().size();
			for(int i = 0; i < size; i ++){
				// Experts also stop at two rows; a third entry puts an arrow on the heading
				// instead of a link.
				if(i == 2){
					Drawable drawable = getResources().getDrawable(R.drawable.mark_arrow);
					// setCompoundDrawables draws a drawable at its own bounds, so without
					// setBounds the arrow would have no size.
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					txt_expert.setCompoundDrawables(null, null,drawable, null);
					break;
				}
				View view = View.inflate(this, R.layout.item_expert_indetail_layout, null);
				if(!StringUtils.isEmpty(factory.getFactoryTechinicianLst().get(i).getPhoto())){
					try {
						bitmapUtils.display(view.findViewById(R.id.expert_avatar), 
								factory.getImgPrefix()+URLEncoder.encode
								(factory.getFactoryTechinicianLst().get(i).getPhoto(), "UTF-8") + "!w128h128");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

				}
				if(!StringUtils.isEmpty(factory.getFactoryTechinicianLst().get(i).getTechnicianName())){
					((TextView)view.findViewById(R.id.expert_name)).setText(factory.getFactoryTechinicianLst().get(i).getTechnicianName());
				}
				if(!StringUtils.isEmpty(factory.getFactoryTechinicianLst().get(i).getProfile())){
					((TextView)view.findViewById(R.id.export_profile)).setText(factory.getFactoryTechinicianLst().get(i).getProfile());
				}
				if(i == size-1){
					view.findViewById(R.id.line_bottom).setVisibility(View.GONE);
				}else{
					view.findViewById(R.id.line_bottom).setVisibility(View.VISIBLE);
				}
				layout_expert_item_content.addView(view);
			}
		}else{
			layout_export.setVisibility(View.GONE);
		}
		// The consult button is shown and styled only when the shop has an IM user name.
		if(!StringUtils.isEmpty(factory.getImUserName())){
			submit_bt.setVisibility(View.VISIBLE);
			Drawable drawable = getResources().getDrawable(R.drawable.icon03);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			submit_bt.setCompoundDrawables(drawable, null, null, null);
			submit_bt.setCompoundDrawablePadding(10);
			submit_bt.setText("在线咨询");
		}
	}

	/**
	 * 更多修理专家
	 * @param v
	 */
	@OnClick(R.id.layout_export)
	public void TechinicianLIst(View v){
		// The full list opens only when there are more than two experts, which is exactly when
		// showInfo added the arrow.
		if(factory.getFactoryTechinicianLst() != null && factory.getFactoryTechinicianLst().size() > 2){
			Intent intent = new Intent(DetailActivity.this,ExpertListActivity.class);
			intent.putExtra("expert", (Serializable)factory.getFactoryTechinicianLst());
			intent.putExtra("imgPrefix", factory.getImgPrefix());
			startActivity(intent);
		}
	}

	/**
	 * 更多服务项
	 * @param v
	 */
	@OnClick(R.id.txt_service_item_more)
	public void service_item_more(View v){
		// The child count shows the state. Exactly 2 rows means collapsed, so tapping inflates
		// entries 2 to the end; 5 entries become 5 rows. More than 2 means expanded, so tapping
		// removes rows from the end until 2 remain.
		int count = layout_service_item_content.getChildCount();
		if (count == 2){
			txt_service_item_more.setText("收回");
			for(int i = 2; i < factory.getFactoryServicePriceLst().size(); i ++){
				View view = View.inflate(this, R.layout.item_service_items_layout, null);
				TextView service_name = (TextView) view.findViewById(R.id.service_name);
				TextView service_price = (TextView) view.findViewById(R.id.service_price);
				View line_bottom = view.findViewById(R.id.line_bottom);
				TextView standard_price = (TextView) view.findViewById(R.id.standard_price);
				service_name.setText(factory.getFactoryServicePriceLst()
						.get(i).getServiceName());
				if(factory.getFactoryServicePriceLst().get(i).getPrice() != null){
					service_price.setText(new DecimalFormat("¥ ###,##0.##").format
							(factory.getFactoryServicePriceLst().get(i).getPrice().floatValue()));
				}
				if(factory.getFactoryServicePriceLst().get(i).getStandPrice() != null){
					standard_price.setText(new DecimalFormat("¥ ###,##0.##").format
							(factory.getFactoryServicePriceLst().get(i).getStandPrice().floatValue()));
					standard_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				}
				layout_service_item_content.addView(view);
			}
		}else if (count > 2){
			txt_service_item_more.setText("更多");
			while(layout_service_item_content.getChildCount() > 2){
				// Removing the last child each pass keeps the first two rows built by showInfo.
				layout_service_item_content.removeViewAt(layout_service_item_content.getChildCount()-1);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 门店评论
	 */
	public void getFactoryCommentList() {
		// Loads ratings for the current shop. On "1" it stores them and shows their count; on "-1"
		// it calls dialog(); any other status hides the personal evaluation section.
		showLoadingDialog(true);
		RequestParams params = new RequestParams();
		params.put("factoryId", factory.getFactoryId() + "");
		AsyncHttpClientHelper.post("https://203.0.113.10/rating/getFactoryRatingList", params, new ResponseHandler(this) {
			@Override
			public void onSuccess(String content) {
				Log.i("devlog", "评论----------》" + content );
				if("1".equals(JsonParse.getStatus( content).get(0))){
					ratings = JsonParse.getObjects( content, Rating.class );
					if(ratings != null && ratings.size() != 0){
						// The count label is left unchanged when the list is empty.
						txt_evaluate_num.setText(ratings.size() + "条");
					}			
				}else if("-1".equals(JsonParse.getStatus(content).get(0))){
					dialog();
				}else{
					layout_person_evaluate.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	public void onEventMainThread(PostedEvent event) {
		super.onEventMainThread(event);
		// Acts only on appoint_time events whose from is this very activity, so events from other
		// screens are ignored.
		if(event.getEvent("appoint_time") && event.get("from") == this){
			Date date = (Date) event.get("time");
			// Formats the time in 24-hour form for submission, so 9:05 pm yields a string ending
			// in "2105".
			SimpleDateFormat formatForSubmit = new SimpleDateFormat("yyyyMMddHHmm");
			createOrder(this, factory.getFactoryId() + "", trouble_id + "", formatForSubmit.format(date));
		}
	}
}
