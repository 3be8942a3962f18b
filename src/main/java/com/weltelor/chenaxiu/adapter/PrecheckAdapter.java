/*
 * Binds a list of pre-check items into rows that number each item from one and show its item name,
 * part name and trouble detail. Recycled row views are reused through a holder injected by xUtils.
 */
package com.weltelor.chenaxiu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weltelor.chenaxiu.R;
import com.weltelor.chenaxiu.base.BaseChenaxiuAdapter;
import com.weltelor.chenaxiu.model.PrecheckItem;
import com.weltelor.chenaxiu.utils.StringUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class PrecheckAdapter extends BaseChenaxiuAdapter<PrecheckItem> {

	public PrecheckAdapter(List<PrecheckItem> list, Context context) {
		super(list, context);
	}

	@Override
	public View createView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A new row is inflated and its holder fields filled by ViewUtils.inject from the
		// @ViewInject ids; a recycled row takes its holder back from the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_precheck_detail_layout,
					null);
			ViewUtils.inject(viewHolder, convertView);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		// Position 0 is labelled "预检项目1". Each empty field is set to "" so a recycled row never
		// shows the previous item's text.
		viewHolder.lable_project.setText("预检项目" + (position + 1));
		if(!StringUtils.isEmpty(list.get(position).getItemName())){
			viewHolder.itemName.setText(list.get(position).getItemName());
		}else{
			viewHolder.itemName.setText("");
		}
		if(!StringUtils.isEmpty(list.get(position).getPartName())){
			viewHolder.partName.setText(list.get(position).getPartName());
		}else{
			viewHolder.partName.setText("");
		}
		if(!StringUtils.isEmpty(list.get(position).getTroubleDetail())){
			viewHolder.troubleDetail.setText(list.get(position).getTroubleDetail());
		}else{
			viewHolder.troubleDetail.setText("");
		}
		
		// Only the last row hides its divider line. Every other row shows it again, because a
		// recycled view that was last bound as the final row arrives with the line hidden.
		if(position == list.size() - 1){
			viewHolder.line.setVisibility(View.GONE);
		}else{
			viewHolder.line.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	
	public static class ViewHolder {
		@ViewInject(R.id.lable_project)
		private TextView lable_project;

		@ViewInject(R.id.itemName)
		private TextView itemName;
		
		@ViewInject(R.id.partName)
		private TextView partName;
		
		@ViewInject(R.id.troubleDetail)
		private TextView troubleDetail;
		
		@ViewInject(R.id.line)
		private View line;
		
	}
}
