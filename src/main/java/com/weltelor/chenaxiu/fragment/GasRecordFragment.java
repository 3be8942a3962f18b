/*
 * Loads and lists the signed-in customer's fuel orders. onCreateView inflates and binds the views,
 * onActivityCreated wires the list and calls getOrderLst, and the asynchronous callback either
 * fills the list or shows the server message in a toast. The loading dialog opened in getOrderLst
 * is closed from that callback.
 */
package com.weltelor.chenaxiu.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.weltelor.chenaxiu.R;
import com.weltelor.chenaxiu.adapter.GasOrderAdapter;
import com.weltelor.chenaxiu.base.BaseFragment;
import com.weltelor.chenaxiu.model.GasOrder;
import com.weltelor.chenaxiu.utils.HttpRequst;
import com.weltelor.chenaxiu.utils.JsonParse;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class GasRecordFragment extends BaseFragment implements AdapterView.OnItemClickListener{

	@ViewInject(R.id.listview_record)
	private ListView listview_record;
	@ViewInject(R.id.empty_record)
	private RelativeLayout empty_record;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = View.inflate(getActivity(), R.layout.fragment_record_layout, null);
		// Injection must run here so that listview_record and empty_record are bound before
		// onActivityCreated uses them.
		ViewUtils.inject(this,v);
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The list shows empty_record while no adapter, or an empty one, is set, which covers both
		// failures and empty results.
		listview_record.setEmptyView(empty_record);
		listview_record.setOnItemClickListener(this);
		getOrderLst();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}
	
	public void getOrderLst(){
		showLoadingDialog(true);
		RequestParams params = new RequestParams();
		// Both values fall back to an empty string when they are missing from preferences, and the
		// request is still sent.
		params.addBodyParameter("uuid", (String)spUtils.get("uuid", ""));
		params.addBodyParameter("customerId", (String)spUtils.get("user_id", ""));
		HttpRequst.sendPost(getActivity(), "https://203.0.113.10/gasStation/getOrderLst", new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				Log.i("sumu", "加油订单列表---------->"+arg0.result);
				// The response may arrive after the fragment has left its activity, when
				// getActivity() and the views can no longer be used.
				if(!isAdded()){
					return;
				}
				// Item 0 of the status list is the code and item 1 is the message; only "1" counts
				// as success.
				if("1".equals(JsonParse.getStatus(arg0.result).get(0))){
					List<GasOrder> orders = JsonParse.getObjects(arg0.result, GasOrder.class);
					if(orders != null && orders.size() != 0){
						listview_record.setAdapter(new GasOrderAdapter(orders, getActivity()));
					}
				}else{
					Toast.makeText(getActivity(), JsonParse.getStatus(arg0.result).get(1), Toast.LENGTH_SHORT).show();
				}
				dismissLoadingDialog();
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				dismissLoadingDialog();
				// The dialog is closed whether or not the fragment is attached; the toast needs
				// the attached activity.
				if(isAdded()){
					Toast.makeText(getActivity(), getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
				}
				_log.debug(arg1, arg0);
			}
		}, params);
	}
}
