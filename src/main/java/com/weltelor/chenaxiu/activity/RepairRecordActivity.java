/*
 * Repair order history in three pages: all orders, orders in state 4 and orders in state 5. A
 * ViewPager of RepairRecordFragment pages stays in step with a RadioGroup by child position.
 * getOrderList fetches the customer's orders, splits them by state and hands each list to its
 * fragment. Order-related events re-run the fetch. Back, by button or key, goes through
 * activityManager to MainActivity.
 */
package com.weltelor.chenaxiu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.weltelor.chenaxiu.R;
import com.weltelor.chenaxiu.base.BaseFragmentActivity;
import com.weltelor.chenaxiu.fragment.RepairRecordFragment;
import com.weltelor.chenaxiu.model.Order;
import com.weltelor.chenaxiu.utils.AsyncHttpClientHelper;
import com.weltelor.chenaxiu.utils.JsonParse;
import com.weltelor.chenaxiu.utils.PostedEvent;
import com.weltelor.chenaxiu.utils.ResponseHandler;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 维修记录列表
 * 
 */

@ContentView(R.layout.activity_repair_record_layout)
public class RepairRecordActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener, RadioGroup.OnCheckedChangeListener {

    private List<Order> orders;
    /**
     * orders_all is replaced by each fetched list, while orders_noPay and orders_evaluate are
     * cleared and refilled, so repeated fetches never pile up duplicates.
     */
    private List<Order> orders_all = new ArrayList<Order>();
    private List<Order> orders_noPay = new ArrayList<Order>();
    private List<Order> orders_evaluate = new ArrayList<Order>();
    private List<RepairRecordFragment> lists;

    @ViewInject(R.id.viewpager_repairbill)
    private ViewPager viewpager_repairbill;
    @ViewInject(R.id.left_image)
    private ImageView left_image;
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.submit_bt)
    private TextView cancelledOrders;
    @ViewInject(R.id.radiogroup_bill)
    private RadioGroup radioGroup;
    RecordFragmentAdapter fragmentAdapter;

    RepairRecordFragment fragment_all ;
    RepairRecordFragment fragment_notPaying;
    RepairRecordFragment fragment_evaluate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configView();
    }

    public void configView() {
	title.setText("维修记录");
	left_image.setVisibility(View.VISIBLE);
	cancelledOrders.setVisibility(View.VISIBLE);
	cancelledOrders.setText("已取消订单");
	cancelledOrders.setTextSize(13);
	radioGroup.setOnCheckedChangeListener(this);
	configViewpager();	
	getOrderList();    
    }

    public void configViewpager() {
	lists = new ArrayList<RepairRecordFragment>();

	// Their order in lists is the page index: 0 all, 1 notPaying, 2 evaluate, matching the
	// RadioGroup children by position.
	fragment_all = new RepairRecordFragment();
	fragment_notPaying = new RepairRecordFragment();
	fragment_evaluate = new RepairRecordFragment();
	
	lists.add(fragment_all);
	lists.add(fragment_notPaying);
	lists.add(fragment_evaluate);

	// A limit of 2 keeps all three pages alive, so every fragment can receive its list even when
	// it is not on screen.
	viewpager_repairbill.setOffscreenPageLimit(2);
	fragmentAdapter = new RecordFragmentAdapter(getSupportFragmentManager());
	
	viewpager_repairbill.setAdapter(fragmentAdapter);
	viewpager_repairbill.setOnPageChangeListener(this);
    }

    @OnClick(R.id.left_image)
    public void back(View v) {
	// popOtherActivity(MainActivity.class) is called in both branches; when isexist reports
	// MainActivity absent, it is started first.
	if (activityManager.isexist(MainActivity.class)) {
	    activityManager.popOtherActivity(MainActivity.class);
	} else {
	    Intent intent = new Intent(this, MainActivity.class);
	    startActivity(intent);
	    activityManager.popOtherActivity(MainActivity.class);
	}
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	// Only the first key event of a press is handled, and returning true stops the default back
	// handling from finishing the activity.
	if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
	    if (activityManager.isexist(MainActivity.class)) {
		activityManager.popOtherActivity(MainActivity.class);
	    } else {
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		activityManager.popOtherActivity(MainActivity.class);
	    }
	    return true;
	}

	return super.onKeyDown(keyCode, event);
    }

    @OnClick(R.id.submit_bt)
    public void cancleView(View v) {
        startActivity(new Intent(RepairRecordActivity.this, RepairRecordCancleActivity.class));
    }

    /**
     * 获取 订单列表
     */
    public void getOrderList() {
	showLoadingDialog(true);
	RequestParams params = new RequestParams();
	// uuid and user_id were stored as strings at login, hence the casts; an empty string is sent
	// if they are missing.
	params.put("uuid", (String) spUtils.get("uuid", ""));
	params.put("findStoresType", String.valueOf(1));
	params.put("customerId", (String) spUtils.get("user_id", ""));
	params.put("isReservation", 2);
	AsyncHttpClientHelper.post("https://203.0.113.10/order/getOrderList", params,
	        new ResponseHandler(this) {

		    @Override
		    public void onSuccess(String response) {
			Log.i("sumu", "订单列表---------->" + response);
			String status = JsonParse.getStatus(response).get(0);
			if ("1".equals(status)) {
			    orders = JsonParse.getObjects(response, Order.class);
			    orders_all = orders;
			    
			    orders_noPay.clear();
			    orders_evaluate.clear();
			    // Orders in state 4 go to the second page and state 5 to the third; other states
			    // appear only under all. For states [4, 5, 2], all gets 3 orders and each filtered
			    // list gets 1.
			    for(Order order : orders_all){
				int state = order.getOrderState();
				if(state == 4){
				    orders_noPay.add(order);
				}
				if(state == 5){
				    orders_evaluate.add(order);
				}
			    }
			    fragment_all.setOrderList(orders_all);
			    fragment_evaluate.setOrderList(orders_evaluate);
			    fragment_notPaying.setOrderList(orders_noPay);
			}else if ("-1".equals(JsonParse.getStatus(response).get(0))) {
                    	    dialog();
                    	}else {
			    Toast.makeText(RepairRecordActivity.this, JsonParse.getStatus(response).get(1), Toast.LENGTH_SHORT).show();
			}
		    }
		});
    }

    // 订单状态变化后刷新列表
    @Override
    public void onEventMainThread(PostedEvent event) {
	// Each check is independent, and any of these order events triggers a fresh fetch so all three
	// pages reflect the new state.
	super.onEventMainThread(event);
	if (event.getEvent("precheck_succeed")) {
	    getOrderList();
	}
	if (event.getEvent("clear_bill_succeed")) {
	    getOrderList();
	}
	if (event.getEvent("evaluate_succeed")) {
	    getOrderList();
	}
	if (event.getEvent("cancel_order_succeed")) {
	    getOrderList();
	}
	if (event.getEvent("precheck_sure")) {
	    getOrderList();
	}
	if (event.getEvent("clear_bill_sure")) {
	    getOrderList();
	}
	if (event.getEvent("pay_succeed")) {
	    getOrderList();
	}
	if (event.getEvent("arrive")) {
	    getOrderList();
	}
	if (event.getEvent("order_state_1")) {
	    getOrderList();
	}
    }

//    -----------RadioGroup&ViewPager监听事件------------------------------------------------------------
    public class RecordFragmentAdapter extends FragmentPagerAdapter{

	public RecordFragmentAdapter(FragmentManager fm) {
	    super(fm);
	}

	@Override
	public Fragment getItem(int position) {
	    return lists.get(position);
	}

	@Override
	public int getCount() {
	    return lists.size();
	}

	
	 @Override
	 public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged,
            // so instantiateItem runs again and reapplies the lists.
            return POSITION_NONE;
         }
	 
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
	    //得到缓存的fragment
	    RepairRecordFragment recordFragment = (RepairRecordFragment) super.instantiateItem(container, position);
	    
	    if (position == 0) {
		recordFragment.setOrderList(orders_all);
	    } else if (position == 1) {
		recordFragment.setOrderList(orders_noPay);
	    } else if (position == 2) {
		recordFragment.setOrderList(orders_evaluate);
	    }
	    return recordFragment;
	}
    }
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
	// Maps the checked button to its child index, which is assumed to equal the page index.
	for(int i= 0 ; i < group.getChildCount(); i ++) {
	    if (group.getChildAt(i).getId() == checkedId) {
		Log.i("sumu", "radiobutton--->"+i);
	       viewpager_repairbill.setCurrentItem(i);
	    } 
	}
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
	
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
	
    }

    @Override
    public void onPageSelected(int position) {
	Log.i("sumu", "page--->"+position);
	// The reverse mapping casts the child at the page index, so the first three children of
	// radioGroup must be RadioButtons in page order.
	RadioButton radioButton = (RadioButton) radioGroup.getChildAt(position);
	radioButton.setChecked(true);
    }
}
