/*
 * Lists search result strings, splitting each one at its first hyphen into a name line and an
 * address line. Item views are recycled through a holder kept in each view's tag.
 */
package com.weltelor.chenaxiu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.weltelor.chenaxiu.R;
import com.weltelor.chenaxiu.base.BaseChenaxiuAdapter;

import java.util.List;

/**
 * 地址检索结果列表，每项为 "名称-地址"。
 */
public class RetrievalAdapter extends BaseChenaxiuAdapter<String> {

	public RetrievalAdapter(Context context, List<String> list) {
		super(list, context);
	}

	@Override
	public View createView(int position, View view, ViewGroup parent) {
		ViewHoder hoder;
		if (view == null) {
			view = inflater.inflate(R.layout.item_retrieval_layout, null);
			hoder = new ViewHoder();
			ViewUtils.inject(hoder, view);
			view.setTag(hoder);
		} else {
			hoder = (ViewHoder) view.getTag();
		}
		// 名称在第一个 "-" 之前，地址在其后
		String item = list.get(position);
		// With no hyphen, the whole string becomes the name and the address is set to empty, which
		// also wipes any address left on a recycled row. For "Shop-Road-1" the index is 4, giving
		// name "Shop" and address "Road-1", because later hyphens stay in the address.
		int index = item.indexOf("-");
		hoder.name.setText(index < 0 ? item : item.substring(0, index));
		hoder.address.setText(index < 0 ? "" : item.substring(index + 1));
		return view;
	}

	public static class ViewHoder {
		@ViewInject(R.id.tv_retrieval_name)
		private TextView name;
		@ViewInject(R.id.tv_retrieval_address)
		private TextView address;
	}
}
