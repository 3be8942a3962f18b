/*
 * Shows the signed-in user's cancelled fuel orders. onCreate prepares the list, then getOrderList
 * posts the stored uuid and user id to the server. The success handler parses the orders, and
 * setAdapters keeps only those in state 5 before binding them. An empty layout is registered as
 * the list's empty view, so it appears whenever the list has no rows.
 */
package com.weltelor.chenaxiu.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weltelor.chenaxiu.R;
import com.weltelor.chenaxiu.adapter.GasOrderAdapter;
import com.weltelor.chenaxiu.base.BaseActivity;
import com.weltelor.chenaxiu.model.GasOrder;
import com.weltelor.chenaxiu.model.Order;
import com.weltelor.chenaxiu.utils.AsyncHttpClientHelper;
import com.weltelor.chenaxiu.utils.JsonParse;
import com.weltelor.chenaxiu.utils.ResponseHandler;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_repair_cancel_layout)
public class GasOrderCancleActivity extends BaseActivity {

    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.left_image)
    private ImageView left_image;
    @ViewInject(R.id.listview_record_cancel)
    private ListView listview_record;
    @ViewInject(R.id.empty_record)
    private RelativeLayout empty_record;
    private List<Order> orders;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configView();
        getOrderList();
    }

    public void configView() {
        title.setText("已取消加油订单");
        title.setTextSize(15);
        left_image.setVisibility(View.VISIBLE);
        // A full-width, 1px-high view is added as a header above the orders.
        View v = new View(this);
        android.widget.AbsListView.LayoutParams params = new android.widget.AbsListView.LayoutParams(
                android.widget.AbsListView.LayoutParams.FILL_PARENT, 1);
        // The empty layout stands in while no adapter is set or the adapter has no rows. This also
        // covers an empty server result, where setAdapters is never called.
        listview_record.setEmptyView(empty_record);
        v.setLayoutParams(params);
        listview_record.addHeaderView(v);
    }

    @OnClick(R.id.left_image)
    public void back(View view) {
        finish();
    }

    public void getOrderList() {
        showLoadingDialog(true);
        RequestParams params = new RequestParams();
        // Both values come from stored preferences and fall back to empty strings when absent.
        params.put("uuid", (String) spUtils.get("uuid", ""));
        params.put("customerId", (String) spUtils.get("user_id", ""));

        AsyncHttpClientHelper.post("https://203.0.113.10/gasStation/getOrderLst", params, new ResponseHandler(
                GasOrderCancleActivity.this) {

            @Override
            public void onSuccess(String response) {
                Log.i("sumu", "加油订单列表---------->" + response);
                // Element 0 of the status chooses the branch. 1 binds the orders, -1 calls
                // dialog(), and 0 toasts the message in element 1; other values are ignored.
                if ("1".equals(JsonParse.getStatus(response).get(0))) {
                    List<GasOrder> gasOrders = JsonParse.getObjects(response, GasOrder.class);
                    if (gasOrders == null || gasOrders.size() == 0) {
                    } else {
                        setAdapters(gasOrders);
                    }
                } else if ("-1".equals(JsonParse.getStatus(response).get(0))) {
                    dialog();
                } else if ("0".equals(JsonParse.getStatus(response).get(0))) {
                    Toast.makeText(GasOrderCancleActivity.this, JsonParse.getStatus(response).get(1),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 设置适配器
     */
    public void setAdapters(List<GasOrder> list) {
        // Builds a fresh filtered list, leaving the caller's list unchanged. For example, states
        // 1, 5, 3, 5 yield only the two state-5 orders, kept in their original order.
        if (list != null) {
            List<GasOrder> list1 = new ArrayList<>();
            // 只保留已取消的订单
            for (GasOrder order : list) {
                if (order.getOrderState() == 5) {
                    list1.add(order);
                }
            }
            listview_record.setAdapter(new GasOrderAdapter(list1, this));
        }
    }

}
