/*
 * Builds each row of a repair-shop list from a Factory: logo, name, address, distance from the
 * activity's current position, the shared category label, a cooperation badge, the lowest price,
 * preferred car brands, the score and a snatch marker. createView reuses the ViewHolder kept in a
 * recycled row's tag and rewrites every widget on each call, so a recycled row never shows another
 * factory's values. The category passed to the constructor sets the layout for all rows: "修车"
 * shows the car-brand line, and any other category shows the price area.
 */
package com.weltelor.chenaxiu.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.weltelor.chenaxiu.R;
import com.weltelor.chenaxiu.base.BaseActivity;
import com.weltelor.chenaxiu.base.BaseApplication;
import com.weltelor.chenaxiu.base.BaseChenaxiuAdapter;
import com.weltelor.chenaxiu.help.BitmapHelp;
import com.weltelor.chenaxiu.model.Factory;
import com.weltelor.chenaxiu.utils.StringUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 修理厂列表的适配器
 * 
 */
public class FactoryListAdapter extends BaseChenaxiuAdapter<Factory>{

	private BitmapHelp bitmapUtils;
	
	/**
	 * Shown as it is in every row's category field, and compared with "修车" to choose between the
	 * car-brand line and the price area.
	 */
	private String category;
	
	private BaseApplication application;
	
	/**
	 * Kept as BaseActivity rather than a plain Context because the distance step reads its
	 * currentLongitude and currentLatitude fields on every bind.
	 */
	private BaseActivity context;
	
	public FactoryListAdapter(List<Factory> list, BaseActivity context,String category) {
		super(list, context);
		bitmapUtils = BitmapHelp.getBitmapUtils(context,false,false);
		 application=BaseApplication.getInstance();
		 this.category=category;
		 this.context=context;
	}

	@Override
	public View createView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
		
		// A fresh row inflates item_factory_layout and binds the holder fields through their
		// @ViewInject ids, then stores the holder as the tag; a recycled row gets that holder back
		// from the tag.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_factory_layout, null);
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		//logo
		if (!StringUtils.isEmpty(list.get(position).getLogoUrl())) {
			// The URL is the image prefix, then the logo path, then the fixed "!w128h128" suffix.
			// With no logo the default image is set, so the row does not keep the logo of the
			// factory it last showed.
			bitmapUtils.display(holder.factory_icon, list.get(position).getImgPrefix()+
					list.get(position).getLogoUrl()+"!w128h128");
		} else {
			holder.factory_icon.setImageResource(R.drawable.default_image);
		}
		
		//name
		if (!StringUtils.isEmpty(list.get(position).getFactoryName())){
			holder.txt_factory_name.setText(list.get(position).getFactoryName());
		}else{
			holder.txt_factory_name.setText("");
		}
		
		//address
		if (!StringUtils.isEmpty(list.get(position).getAddress())){
			holder.txt_factory_address.setText(list.get(position).getAddress());
		}else{
			holder.txt_factory_address.setText("");
		}
		
		//distance
		holder.txt_factory_distance.setText("");
		// The field is cleared just before this check, so a null or badly shaped location leaves
		// it empty instead of showing the previous row's distance.
		if(list.get(position).getLocation() != null){
			// Location is "longitude,latitude", and the first part goes in the longitude slot.
			// Anything without exactly two parts leaves the distance blank.
			String[] lngLat = list.get(position).getLocation().split(",");
			if(lngLat.length == 2){
				// Both parts must parse as doubles, or Double.valueOf throws. The result is shown
				// with two decimals and no unit, so 3.14159 shows as "3.14".
				double distance = StringUtils.getDistance(Double.valueOf(lngLat[0]), Double.valueOf(lngLat[1]), 
						context.currentLongitude, context.currentLatitude);
				holder.txt_factory_distance.setText(String.format("%.2f", distance));
			}
		}

		
		//修理厂业务类型
		holder.txt_factory_category.setText(category);
		
		//合作商
		if(list.get(position).isCooparate()){
			holder.imageView_collaborate.setVisibility(View.VISIBLE);
		}else{
			holder.imageView_collaborate.setVisibility(View.INVISIBLE);
		}
		
		/*************维修价格**********/
		
		// 0 = 从来没有过维修单的修理厂
		if(list.get(position).getLowestPrice() == 0){
			// A lowest price of 0 hides the amount and puts the unknown-price text into the suffix
			// field, which otherwise holds "起".
			holder.txt_factory_price_.setText("价格未知");
			holder.txt_factory_price.setVisibility(View.GONE);
		}else{
			holder.txt_factory_price.setVisibility(View.VISIBLE);
			holder.txt_factory_price_.setText("起");
			
			// 三位 逗号
			DecimalFormat decimalFormat=new DecimalFormat("###,##0.00元");
			// The pattern groups thousands with commas, keeps two decimals and adds 元 as a literal
			// suffix, so 12345.5 becomes "12,345.50元".
			String lowestPrice = decimalFormat.format(list.get(position).getLowestPrice());
			holder.txt_factory_price.setText(lowestPrice);
		}
		
		//修车页面显示擅长车型，其他页面显示最低价格
		if("修车".equals(category)){
			// Repair rows hide the divider and the price area, and every other category hides the
			// car-brand line, so only one of the two is visible at a time.
			holder.divider.setVisibility(View.GONE);
			holder.layout_factory_bottom.setVisibility(View.GONE);
			holder.layout_carbrands.setVisibility(View.VISIBLE);
		}else{
			holder.divider.setVisibility(View.VISIBLE);
			holder.layout_factory_bottom.setVisibility(View.VISIBLE);
			holder.layout_carbrands.setVisibility(View.GONE);
		}
		
		//擅长车型
		String carbrands = list.get(position).getCarBrands();
		if(!StringUtils.isEmpty(carbrands)){
			// Brands arrive separated by commas and are joined again with "/", so "A,B,C" shows as
			// "A/B/C". String.split drops trailing empty parts, so a trailing comma adds no extra
			// slash.
			String[] carbrandsArray = carbrands.split(",");
			StringBuffer text = new StringBuffer();
			for (int i = 0; i < carbrandsArray.length; i++) {
				text.append(carbrandsArray[i]);
				if(i != (carbrandsArray.length-1)){
					text.append("/");
				}
			}
			holder.goodAt_carBrands_forlist.setText(text);
		}else{
			holder.goodAt_carBrands_forlist.setText("暂时没有哦");
		}
		
		//评分  （满分是10分,ratingbar是5分）
		if(list.get(position).getCompositeScore() != null){
			// The score is out of 10 and the bar holds 5 stars, so the score is halved. The text
			// adds 0.5 before the int cast, which rounds a non-negative score to the nearest whole
			// point.
			holder.ratingbar_comment_factory.setRating((list.get(position).getCompositeScore())/2);
			holder.txtScore.setText((int)(list.get(position).getCompositeScore()+0.5f)+"分");
		}else{
			holder.ratingbar_comment_factory.setRating(0);
			holder.txtScore.setText("");
		}
		
		// 是否可以抢单
		if(list.get(position).getIsSnatch()==0){
			// Any value other than 0 shows the snatch marker.
			holder.isSnatch.setVisibility(View.GONE);
		}else{
			holder.isSnatch.setVisibility(View.VISIBLE);
		}
		
		return convertView;
	}

	
	/**
	 * Holds one row's views. ViewUtils.inject binds each field to the layout id in its annotation;
	 * one holder is made per inflated row and kept in that row's tag.
	 */
	public static class ViewHolder{
		//标题图片
		@ViewInject(R.id.factory_icon)
		private ImageView factory_icon;
		//标题
		@ViewInject(R.id.txt_factory_name)
		private TextView txt_factory_name;
		//地址
		@ViewInject(R.id.txt_factory_address)
		private TextView txt_factory_address;
		//距离
		@ViewInject(R.id.txt_factory_distance)
		private TextView txt_factory_distance;
		//业务类型
		@ViewInject(R.id.txt_factory_category)
		private TextView txt_factory_category;
		// 合作
		@ViewInject(R.id.imageView_collaborate)
		private TextView imageView_collaborate;
		//底部
		@ViewInject(R.id.layout_factory_bottom)
		private LinearLayout layout_factory_bottom;
		//分隔线
		@ViewInject(R.id.divider)
		private View divider;
		//历史最低价
		@ViewInject(R.id.txt_factory_price_)
		private TextView txt_factory_price_;
		//价格    
		@ViewInject(R.id.txt_factory_price)
		private TextView txt_factory_price;
		
		@ViewInject(R.id.layout_carbrands)
		private LinearLayout layout_carbrands;
		//擅长车型
		@ViewInject(R.id.goodAt_carBrands_forlist)
		private TextView goodAt_carBrands_forlist;
		
		@ViewInject(R.id.ratingbar_comment_factory)
		private RatingBar ratingbar_comment_factory;
		
		@ViewInject(R.id.txt_score)
		private TextView txtScore;
		// 可抢单
		@ViewInject(R.id.isSnatch)
		private TextView isSnatch;
		
	}
}
