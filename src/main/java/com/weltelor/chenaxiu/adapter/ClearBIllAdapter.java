/*
 * Binds each StatementItem to a recycled row showing a numbered part name, prices, quantity, an
 * optional remark and a divider. The holder rides in the row's tag, so every view is set or hidden
 * on each bind to drop what the previous item left.
 */
package com.weltelor.chenaxiu.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weltelor.chenaxiu.R;
import com.weltelor.chenaxiu.base.BaseChenaxiuAdapter;
import com.weltelor.chenaxiu.model.StatementItem;
import com.weltelor.chenaxiu.utils.StringUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.text.DecimalFormat;
import java.util.List;

public class ClearBIllAdapter extends BaseChenaxiuAdapter<StatementItem> {

	public ClearBIllAdapter(List<StatementItem> list, Context context) {
		super(list, context);
	}

	@Override
	public View createView(int position, View view, ViewGroup arg2) {
		ViewHoder hoder;
		if (view == null) {
			view = inflater.inflate(R.layout.item_clear_bill_layout, null);
			hoder = new ViewHoder();
			ViewUtils.inject(hoder, view);
			view.setTag(hoder);
		}else{
			hoder = (ViewHoder) view.getTag();
		}
		
		if (!StringUtils.isEmpty(list.get(position).getPartName())) {
			hoder.partName.setVisibility(View.VISIBLE);
			// position + 1 is summed before concatenation, so position 0 with part "Filter" shows
			// "1.Filter".
			hoder.partName.setText(position + 1 + "." + list.get(position).getPartName());
		}else{
			hoder.partName.setVisibility(View.GONE);
		}
		
		hoder.unitPrice.setVisibility(View.VISIBLE);
		// Two decimals with thousands grouping: 1234.5 shows as 1,234.50 under the default locale.
		hoder.unitPrice.setText(new DecimalFormat("###,##0.00").format(list.get(position).getUnitPrice()));
		
		hoder.quantity.setVisibility(View.VISIBLE);
		// Trailing zeros are dropped: 2.0 shows as 2, and 1.5 as 1.5.
		hoder.quantity.setText(new DecimalFormat("###,##0.##").format(list.get(position).getQuantity()));
		
		hoder.subtotal.setVisibility(View.VISIBLE);
		hoder.subtotal.setText(new DecimalFormat("###,##0.00").format(list.get(position).getSubtotal()));
		
		if (!StringUtils.isEmpty(list.get(position).getRemark())) {
			hoder.remark.setVisibility(View.VISIBLE);
			// Only the label is coloured by the font tag; the remark follows it in plain text.
			hoder.remark.setText(Html.fromHtml("<font color = '#60bdb7'>备注："+ "</font>" + list.get(position).getRemark()));
		}else{
			hoder.remark.setVisibility(View.GONE);
		}
		
		
		// The last row hides its divider: with three items only position 2 does.
		if (position == list.size()-1) {
			hoder.line.setVisibility(View.GONE);
		}else{
			hoder.line.setVisibility(View.VISIBLE);
		}
		
		
		return view;
	}
	
	private static  class ViewHoder{
		@ViewInject(R.id.partName)
		private TextView partName;
		@ViewInject(R.id.unitPrice)
		private TextView unitPrice;
		@ViewInject(R.id.quantity)
		private TextView quantity;
		@ViewInject(R.id.subtotal)
		private TextView subtotal;
		@ViewInject(R.id.remark)
		private TextView remark;
		@ViewInject(R.id.line)
		private View line;
	
	}

}
