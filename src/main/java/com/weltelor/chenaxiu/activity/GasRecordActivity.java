/*
 * Shows the user's fuel orders on three swipeable pages kept in step with a radio group. The pages
 * hold every order that is not cancelled, then orders in state 1, then orders in state 3. The
 * orders are fetched again in every onResume, and each response rebuilds all three adapters at
 * once. Choosing a radio button moves the pager, and swiping the pager checks the matching button.
 */
package com.weltelor.chenaxiu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.weltelor.chenaxiu.R;
import com.weltelor.chenaxiu.adapter.GasOrderAdapter;
import com.weltelor.chenaxiu.base.BaseActivity;
import com.weltelor.chenaxiu.model.GasOrder;
import com.weltelor.chenaxiu.utils.AsyncHttpClientHelper;
import com.weltelor.chenaxiu.utils.JsonParse;
import com.weltelor.chenaxiu.utils.ResponseHandler;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_gasrecord)
public class GasRecordActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener,
        ViewPager.OnPageChangeListener {

    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.left_image)
    private ImageView left_image;
    @ViewInject(R.id.radiogroup_bill)
    private RadioGroup radiogroup;
    @ViewInject(R.id.viewpager_repairbill)
    private ViewPager viewPager;
    @ViewInject(R.id.submit_bt)
    private TextView cancelledOrders;
    private ListView listview1;
    private ListView listview2;
    private ListView listview3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configEvent();
    }

    public void configEvent() {
        title.setText("加油记录");
        left_image.setVisibility(View.VISIBLE);
        radiogroup.setOnCheckedChangeListener(this);
        cancelledOrders.setVisibility(View.VISIBLE);
        cancelledOrders.setText("已取消订单");
        cancelledOrders.setTextSize(13);
        initViewPager();
    }

    private void initViewPager() {
        viewPager.setOnPageChangeListener(this);
        View[] views = new View[3];
        for (int i = 0; i < 3; i++) {
            // Every page inflates the same layout, so each page gets its own list and its own
            // empty_record view, looked up inside that page.
            views[i] = View.inflate(this, R.layout.layout_listview, null);
            ListView listview = (ListView) views[i].findViewById(R.id.listview);
            listview.setEmptyView(views[i].findViewById(R.id.empty_record));
        }
        // These lists must exist before the first response arrives. That holds because
        // initViewPager runs in onCreate and the fetch starts in onResume.
        listview1 = (ListView) views[0].findViewById(R.id.listview);
        listview2 = (ListView) views[1].findViewById(R.id.listview);
        listview3 = (ListView) views[2].findViewById(R.id.listview);
        viewPager.setAdapter(new MyPagerAdapter(views));
    }

    @OnClick(R.id.submit_bt)
    public void cancleView(View view) {
        startActivity(new Intent(GasRecordActivity.this, GasOrderCancleActivity.class));
    }

    @OnClick(R.id.left_image)
    public void back(View view) {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here rather than in onCreate reloads the orders after any return to this
        // screen, including from the cancelled-orders screen.
        getOrderLst();
    }

    public void getOrderLst() {
        showLoadingDialog(true);
        RequestParams params = new RequestParams();
        params.put("uuid", (String) spUtils.get("uuid", ""));
        params.put("customerId", (String) spUtils.get("user_id", ""));

        AsyncHttpClientHelper.post("https://203.0.113.10/gasStation/getOrderLst", params, new ResponseHandler(
                GasRecordActivity.this) {

            @Override
            public void onSuccess(String response) {
                Log.i("sumu", "加油订单列表---------->" + response);
                // Element 0 of the status decides the branch. 1 rebuilds the pages, -1 calls
                // dialog(), and 0 toasts element 1; a null or empty list leaves the pages
                // untouched.
                if ("1".equals(JsonParse.getStatus(response).get(0))) {
                    List<GasOrder> gasOrders = JsonParse.getObjects(response, GasOrder.class);
                    if (gasOrders == null || gasOrders.size() == 0) {
                    } else {
                        setAdapters(gasOrders);
                    }
                } else if ("-1".equals(JsonParse.getStatus(response).get(0))) {
                    dialog();
                } else if ("0".equals(JsonParse.getStatus(response).get(0))) {
                    Toast.makeText(GasRecordActivity.this, JsonParse.getStatus(response).get(1),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 设置适配器
     */
    private void setAdapters(List<GasOrder> list) {

        // Cancelled orders (state 5) are dropped from every page. Page 1 takes all the rest, and
        // pages 2 and 3 pick out states 1 and 3. For states 1, 3, 5, 2 the pages get [1, 3, 2],
        // [1] and [3].
        List<GasOrder> list1 = new ArrayList<>();
        List<GasOrder> list2 = new ArrayList<>();
        List<GasOrder> list3 = new ArrayList<>();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                GasOrder order = list.get(i);
                if (order.getOrderState() != 5) {
                    list1.add(order);
                    if (order.getOrderState() == 1) {
                        list2.add(order);
                    } else if (order.getOrderState() == 3) {
                        list3.add(order);
                    }
                }
            }
        }
        // All three adapters are replaced even when a list is empty, so a page with no matching
        // orders shows its empty view.
        listview1.setAdapter(new GasOrderAdapter(list1, this));
        listview2.setAdapter(new GasOrderAdapter(list2, this));
        listview3.setAdapter(new GasOrderAdapter(list3, this));
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The first two radio ids map to pages 0 and 1. Any other checked id, including the third
        // button, selects page 2.
        if (checkedId == R.id.rdbtn1) {
            viewPager.setCurrentItem(0);
        } else if (checkedId == R.id.rdbtn2) {
            viewPager.setCurrentItem(1);
        } else
            viewPager.setCurrentItem(2);

    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int arg0) {
        // Assumes the group's children are the three buttons in page order, so child i matches
        // page i. Checking an already-checked button does not fire onCheckedChanged again, which
        // ends the radio-to-pager-to-radio round trip.
        RadioButton rdbtn = (RadioButton) radiogroup.getChildAt(arg0);
        rdbtn.setChecked(true);

    }

    class MyPagerAdapter extends PagerAdapter {

        private View[] views;

        /**
         * Holds the three page views for the pager's lifetime. The same view objects are added and
         * removed as pages scroll in and out, so their lists and adapters are kept.
         */
        public MyPagerAdapter(@NonNull View[] views) {
            this.views = views;
        }

        @Override
        public int getCount() {
            return this.views.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views[position]);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(views[position]);
            return views[position];
        }
    }
}
