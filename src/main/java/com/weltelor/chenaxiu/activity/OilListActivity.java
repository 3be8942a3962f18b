/*
 * Lists nearby gas stations and shows the user's fuel-order state. onCreate requests the station
 * list for the current longitude and latitude and runs the unpaid-order check. That check swaps
 * the "scan" tips banner for the order-record entry and can pop a pay warning. Every onResume
 * refreshes the reservation-order count, stored on the application object, and the fuel balance.
 * The loaded station list is shared with the map view through the "gasStations" extra. An event
 * named "createReservationOrder" opens the reservation order list.
 */
package com.weltelor.chenaxiu.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weltelor.chenaxiu.R;
import com.weltelor.chenaxiu.adapter.OilAdapter;
import com.weltelor.chenaxiu.base.BaseActivity;
import com.weltelor.chenaxiu.model.AccountBalance;
import com.weltelor.chenaxiu.model.GasOrder;
import com.weltelor.chenaxiu.model.GasStation;
import com.weltelor.chenaxiu.utils.AsyncHttpClientHelper;
import com.weltelor.chenaxiu.utils.JsonParse;
import com.weltelor.chenaxiu.utils.PostedEvent;
import com.weltelor.chenaxiu.utils.ResponseHandler;
import com.weltelor.chenaxiu.widget.PayAlertDialog;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.RequestParams;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.List;

/**
 * 加油站列表
 */
@ContentView(R.layout.activity_oil_list_layout)
public class OilListActivity extends BaseActivity {
    @ViewInject(R.id.left_image)
    private ImageView left_image;
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.listview_oil)
    private ListView listview;
    @ViewInject(R.id.submit_bt)
    private TextView switchMap;
    //加油站列表
    private List<GasStation> gasStations;
    @ViewInject(R.id.empty_record)
    private RelativeLayout empty_record;
    @ViewInject(R.id.balance)
    private TextView txtBalance;
    @ViewInject(R.id.appointment_num)
    private TextView appointment_num;
    @ViewInject(R.id.parent_for_oil_list)
    private LinearLayout parent_for_oil_list;
    @ViewInject(R.id.tips)
    private TextView tips;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configEvent();
        getGasStationList(currentLongitude, currentLatitude);
        // Passes false so no loading dialog is shown; getGasStationList has already shown one.
        // can=true shows the tips banner, and can=false shows the order-record entry instead.
        canScan(false, new CanScanListener() {
            @Override
            public void scan(boolean can) {
                if (can) {
                    appointment_num.setVisibility(View.GONE);
                    tips.setVisibility(View.VISIBLE);
                } else {
                    appointment_num.setVisibility(View.VISIBLE);
                    tips.setVisibility(View.GONE);
                }
            }
        });
    }

    public void configEvent() {
        title.setText("加油站");
        left_image.setVisibility(View.VISIBLE);
        switchMap.setText("地图");
        // A 1-pixel-high blank header above the rows. It is added here, before getGasStationList
        // later calls setAdapter, an order that older Android versions require.
        View v = new View(this);
        v.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, 1));
        // The empty view shows while there is no adapter, which stays the case when the list comes
        // back empty or fails.
        listview.setEmptyView(empty_record);
        listview.addHeaderView(v);
    }


    /**
     * 返回
     */
    @OnClick(R.id.left_image)
    public void back(View view) {
        finish();
    }

    /**
     * 切换地图
     */
    @OnClick(R.id.submit_bt)
    public void switchMap(View view) {
        // The button is made visible only after a non-empty list arrives, so the list sent here
        // comes from the last successful response.
        Intent intent = new Intent(this, OilMapActivity.class);
        intent.putExtra("gasStations", (Serializable) gasStations);
        startActivity(intent);

    }

    /**
     * 查看加油记录
     */
    @OnClick(R.id.appointment_num)
    public void toPay(View view) {
        Intent intent = new Intent(this, GasRecordActivity.class);
        startActivity(intent);
        // This screen closes after opening the record screen, so Back from there does not return
        // here.
        finish();
    }

    /**
     * 打开 Banner1Activity
     */
    @OnClick(R.id.tips)
    public void toBanner(View view) {
        Intent intent = new Intent(this, Banner1Activity.class);
        startActivity(intent);
        finish();
    }

    /**
     * 获取加油站列表
     */
    public void getGasStationList(double longitude, double latitude) {
        showLoadingDialog(true);
        RequestParams params = new RequestParams();
        params.put("uuid", (String) spUtils.get("uuid", ""));
        params.put("customerId", (String) spUtils.get("user_id", ""));
        // Sent as "longitude,latitude": for example 116.4 and 39.9 become "116.4,39.9". onCreate
        // passes the arguments in this same longitude-first order.
        params.put("location", longitude + "," + latitude);
        AsyncHttpClientHelper.post("https://203.0.113.10/gasStation/getGasStationLst", params, new ResponseHandler(this) {
            @Override
            public void onSuccess(String response) {
                Log.i("devlog", "加油站列表------->" + response);
                if ("1".equals(JsonParse.getStatus(response).get(0))) {
                    gasStations = JsonParse.getObjects(response, GasStation.class);
                    // A null or empty result leaves the adapter unset and the map button
                    // untouched, so the empty view remains.
                    if (gasStations != null && gasStations.size() != 0) {
                        switchMap.setVisibility(View.VISIBLE);
                        listview.setAdapter(new OilAdapter(gasStations, OilListActivity.this, listview));
                    }
                } else if ("-1".equals(JsonParse.getStatus(response).get(0))) {
                    dialog();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, and on first start right after onCreate, so the
        // count and balance are refreshed after paying or booking elsewhere.
        getReservationGasOrder();
        getAccount();
    }

    /**
     * 获取预约加油订单列表
     */
    public void getReservationGasOrder() {
        RequestParams params = new RequestParams();
        params.put("uuid", (String) spUtils.get("uuid", ""));
        params.put("customerId", (String) spUtils.get("user_id", ""));
        AsyncHttpClientHelper.post("https://203.0.113.10/gasStation/getReservationOrder", params, new ResponseHandler(this) {
            @Override
            public void onSuccess(String response) {
                Log.i("devlog", "预约加油订单列表------>" + response);
                if ("1".equals(JsonParse.getStatus(response).get(0))) {
                    List<GasOrder> gasOrders = JsonParse.getObjects(response, GasOrder.class);
                    if (gasOrders != null) {
                        // The count is stored on the application object, so the event handler
                        // below can show it without another request.
                        application.setAppointmentOilBillNum(gasOrders.size());
                        displayApplicationNum(gasOrders.size());
                    }
                } else if ("-1".equals(JsonParse.getStatus(response).get(0))) {
                    dialog();
                } else if ("0".equals(JsonParse.getStatus(response).get(0))) {
                    // For status "0", the second element of the status list is shown as the
                    // message.
                    Toast.makeText(OilListActivity.this, JsonParse.getStatus(response).get(1), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public void displayApplicationNum(int num) {
    }

    @Override
    public void onEventMainThread(PostedEvent event) {
        super.onEventMainThread(event);
        // Only the "createReservationOrder" event is handled here; all events also pass through
        // BaseActivity's handler first.
        if (event.getEvent("createReservationOrder")) {
            displayApplicationNum(application.getAppointmentOilBillNum());
            startActivity(new Intent(this, AppointmentGasOrderListActivity.class));
        }
    }

    /**
     * Asks the server how many fuel orders are unpaid and reports to the listener whether the
     * count is zero. showDialog controls the loading dialog both when the request starts and when
     * it ends.
     */
    public void canScan(final boolean showDialog, final CanScanListener listener) {
        if (showDialog)
            showLoadingDialog(true);
        RequestParams params = new RequestParams();
        params.put("uuid", (String) spUtils.get("uuid", ""));
        params.put("customerId", (String) spUtils.get("user_id", ""));
        AsyncHttpClientHelper.post("https://203.0.113.10/gasStation/getUnpayGasOrderCount", params, new ResponseHandler(this) {
            @Override
            public void onSuccess(String response) {
                if (showDialog)
                    dismissLoadingDialog();
                Log.e("response", "sssss------->" + response);
                if ("1".equals(JsonParse.getStatus(response).get(0))) {
                    // Content "0" means no unpaid orders; any other count reports false and also
                    // opens the pay warning.
                    if (JsonParse.getContent(response).equals("0")) {
                        listener.scan(true);
                    } else {
                        listener.scan(false);
                        showTips();
                    }
                } else {
                    Toast.makeText(OilListActivity.this, "网络不佳请重试！", Toast.LENGTH_SHORT).show();
                    listener.scan(false);
                }
            }
        });
    }

    public interface CanScanListener {
        void scan(boolean can);
    }

    /**
     * The "pay" button opens the record screen and closes this one; the "back" button only closes
     * the dialog.
     */
    private void showTips() {
        PayAlertDialog dialog = new PayAlertDialog.Builder(this)
                .setTitle("警告")
                .setContent("您存在未支付的加油订单，请先完成支付,或联系加油员取消订单。")
                .setNegativeButton("返回", new PayAlertDialog.OnPayDialogListener() {
                    @Override
                    public void onClick(Dialog dialog, int what) {
                        dialog.dismiss();
                    }
                }).setPositiveButton("去支付", new PayAlertDialog.OnPayDialogListener() {
                    @Override
                    public void onClick(Dialog dialog, int what) {
                        Intent intent = new Intent(OilListActivity.this, GasRecordActivity.class);
                        startActivity(intent);
                        dialog.dismiss();
                        finish();
                    }
                }).create();
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * 获取账户
     */
    public void getAccount() {
        RequestParams params = new RequestParams();
        params.put("uuid", (String) spUtils.get("uuid", ""));
        params.put("customerId", (String) spUtils.get("user_id", ""));
        // Fetches the fuel balance. The label is shown only for a positive balance and is hidden
        // on zero, a negative value, or any non-"1" status.
        AsyncHttpClientHelper.post("https://203.0.113.10/accountBalance/getAccountBalance", params, new ResponseHandler(this) {
            @Override
            public void onSuccess(String response) {
                if ("1".equals(JsonParse.getStatus(response).get(0))) {
                    AccountBalance account = JsonParse.getObject(response, AccountBalance.class);
                    if (account.getGasBalance() > 0) {
                        txtBalance.setVisibility(View.VISIBLE);
                        // Uses the device locale with at most two decimals. For example, 3.14159
                        // is shown as "3.14" and 12.5 as "12.5" in an English locale.
                        NumberFormat nf = NumberFormat.getNumberInstance();
                        nf.setMaximumFractionDigits(2);
                        txtBalance.setText("您的加油余额为：" + nf.format(account.getGasBalance()) + "升");
                    } else {
                        txtBalance.setVisibility(View.GONE);
                    }
                } else {
                    txtBalance.setVisibility(View.GONE);
                }
            }
        });
    }
}
