/*
 * Generic ListView adapter base that holds a replaceable list and a LayoutInflater built from the
 * context. getView delegates to the subclass's createView, and each row id is simply its position.
 */
package com.weltelor.chenaxiu.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表 adapter 基类，子类实现 createView
 */
public abstract class BaseChenaxiuAdapter<T> extends BaseAdapter {

	protected List<T> list;
	protected LayoutInflater inflater;
	protected Context context;

	public BaseChenaxiuAdapter(List<T> list, Context context) {
		this.list = list;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * Only swaps the reference and does not call notifyDataSetChanged, so the list view keeps its
	 * old rows until the caller triggers a refresh.
	 */
	public void setList(List<T> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be attached before any data arrives.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// Unlike getCount this has no null guard; it relies on callers asking only for positions
		// below getCount.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return createView(position, convertView, parent);
	}

	public abstract View createView(int position, View convertView, ViewGroup parent);
}
