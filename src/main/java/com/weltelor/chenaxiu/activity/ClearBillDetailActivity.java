/*
 * Shows one order's statement (charge breakdown, item list, suggestion) and takes the customer
 * through confirming it and then paying for it. The statement comes either from the launching
 * intent or from getStatementDetail, and both paths end in initData, which fills the views and
 * shows one bottom action based on the order state. Confirming (state 3) posts to the server and,
 * on success, moves the local order to state 4, which shows the pay button. Paying goes through a
 * zero-amount dialog or PayPopupWIndow, and payment events handled in onEventMainThread lead to
 * addPayment. The intent must carry an "order" extra, because every path reads it.
 */
package com.weltelor.chenaxiu.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.weltelor.chenaxiu.R;
import com.weltelor.chenaxiu.adapter.ClearBIllAdapter;
import com.weltelor.chenaxiu.base.BaseActivity;
import com.weltelor.chenaxiu.model.Order;
import com.weltelor.chenaxiu.model.Statement;
import com.weltelor.chenaxiu.utils.AsyncHttpClientHelper;
import com.weltelor.chenaxiu.utils.JsonParse;
import com.weltelor.chenaxiu.utils.PostedEvent;
import com.weltelor.chenaxiu.utils.ResponseHandler;
import com.weltelor.chenaxiu.widget.PayAlertDialog;
import com.weltelor.chenaxiu.widget.PayPopupWIndow;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.RequestParams;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.Locale;

/**
 * 结算单详情界面
 */
@ContentView(R.layout.activity_clear_bill_layout)
public class ClearBillDetailActivity extends BaseActivity {
    @ViewInject(R.id.pay_sure)
    private Button pay_sure;
    @ViewInject(R.id.left_image)
    private ImageView left_image;
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.favourable_money_)
    private TextView favourable_money;
    @ViewInject(R.id.total_money_)
    private TextView total_money;
    @ViewInject(R.id.submit_bt)
    private TextView chat;
    @ViewInject(R.id.resource_summary_money)
    private TextView res_summay;
    @ViewInject(R.id.listview_clear_bill)
    private ListView listview_statement;
    /**
     * Order passed in the intent. Its state decides which bottom action is visible, and
     * confirmStatement updates that state locally.
     */
    private Order order;
    /**
     * Null until it is supplied by the intent or parsed from the getStatementDetail response. The
     * pay and confirm handlers check it before use.
     */
    private Statement statement;
    @ViewInject(R.id.layout_bottom_claer)
    private LinearLayout layout_bottom_claer;
    @ViewInject(R.id.txt_bill_tips)
    private TextView bill_tips;
    @ViewInject(R.id.parts_charge)
    private TextView parts_charge;
    @ViewInject(R.id.time_money_)
    private TextView time_money;
    @ViewInject(R.id.another_money_)
    private TextView another_money;
    @ViewInject(R.id.extra_money_)
    private TextView extra_money;
    @ViewInject(R.id.tv_suggest)
    private TextView tv_suggest;
    @ViewInject(R.id.rlt_zlcns)
    private View rlt_zlcns;
    @ViewInject(R.id.layout_statement_sure)
    private LinearLayout layout_statement_sure;
    @ViewInject(R.id.statement_sure)
    private Button statement_sure;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.title.setText("结算单");
        this.left_image.setVisibility(View.VISIBLE);
        chat.setText("门店沟通");
        Drawable drawable = getResources().getDrawable(R.drawable.icon03);
        // setCompoundDrawables draws with the drawable's existing bounds, so they are set to its
        // minimum size first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        chat.setCompoundDrawables(drawable, null, null, null);
        chat.setVisibility(View.VISIBLE);

        // The "statement" extra is optional. When it is absent, the statement is fetched by order
        // id and initData runs from the response instead, so the amounts stay unset until that
        // request succeeds.
        statement = (Statement) getIntent().getSerializableExtra("statement");
        order = (Order) getIntent().getSerializableExtra("order");
        if (statement != null) {
            initData();
        } else {
            getStatementDetail();
        }
    }

    @OnClick(R.id.submit_bt)
    public void chat(View view) {
        // Chat opens only when the factory has an IM user name. The logo URL is URL-encoded as
        // UTF-8 and appended to the image prefix to form the image address passed to the inherited
        // chat overload.
        if (order.getFactory().getImUserName() != null){
            try {
                chat(this.order.getFactory().getImUserName(),DbUtils.create(this),this.order.getFactory().getFactoryName(), this.order.getFactory().getImgPrefix() + URLEncoder.encode(this.order.getFactory().getLogoUrl(),"UTF-8"),false,null);
            } catch (UnsupportedEncodingException e) {
                // Every Java platform must support UTF-8, so this branch is not expected to run.
                e.printStackTrace();
            }
        }
    }

    /**
     * 初始化布局
     */
    public void initData() {
        // State 3 shows the confirm-statement bar and state 4 shows the pay button. Any other
        // state hides both, and the two never show at the same time.
        if (order.getOrderState() == 3) {
            layout_statement_sure.setVisibility(View.VISIBLE);
        } else {
            layout_statement_sure.setVisibility(View.GONE);
        }
        if (order.getOrderState() == 4) {
            pay_sure.setVisibility(View.VISIBLE);
        } else {
            pay_sure.setVisibility(View.GONE);
        }
        if (statement != null) {
            // Every amount uses the pattern ###,##0.00, so 1234.5 is shown as "1,234.50" and 0 as
            // "0.00".
            parts_charge.setText(new DecimalFormat("###,##0.00").format(statement.getPartsCharge()));
            time_money.setText(new DecimalFormat("###,##0.00").format(statement.getManhourCharge()));
            another_money.setText(new DecimalFormat("###,##0.00").format(statement.getProcessingCharge()));
            extra_money.setText(new DecimalFormat("###,##0.00").format(statement.getOtherCharge()));
            favourable_money.setText(new DecimalFormat("###,##0.00").format(statement.getDiscount()));
            total_money.setText(new DecimalFormat("###,##0.00").format(statement.getTotalCharge()));
            // The resource summary repeats the parts charge rather than showing a separate figure.
            res_summay.setText(new DecimalFormat("###,##0.00").format(statement.getPartsCharge()));

            tv_suggest.setText(statement.getSuggestion());
            // A null or empty item list leaves the list without an adapter, and the height call
            // below then returns early.
            if (statement.getItemList() != null && statement.getItemList().size() != 0){
                ClearBIllAdapter clearBIllAdapter = new ClearBIllAdapter(statement.getItemList(), this);
                listview_statement.setAdapter(clearBIllAdapter);
            }
            // Sizes the list to fit all of its rows instead of letting it scroll on its own.
            setListViewHeightBasedOnChildren(listview_statement);

        }
    }

    @OnClick(R.id.left_image)
    public void back(View view) {
        // When activityManager reports that a PayActivity exists, closing this screen is enough.
        // Otherwise a new PayActivity is started with the same order before finishing.
        if (activityManager.isexist(PayActivity.class)) {
            ClearBillDetailActivity.this.finish();
        } else {
            Intent it = new Intent(ClearBillDetailActivity.this, PayActivity.class);
            it.putExtra("order", order);
            startActivity(it);
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Same routing as back(). Only the first back press is handled and consumed here; repeats
        // and other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {

            if (activityManager.isexist(PayActivity.class)) {
                ClearBillDetailActivity.this.finish();
            } else {
                Intent it = new Intent(ClearBillDetailActivity.this, PayActivity.class);
                it.putExtra("order", order);
                startActivity(it);
                finish();
            }

            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @OnClick(R.id.textview_hot_phone)
    public void book(View view) {
        startActivity(new Intent(ClearBillDetailActivity.this, BookActivity.class));
    }


    /**
     * 支付按钮事件
     *
     * @param view
     */
    @OnClick(R.id.pay_sure)
    public void pay_sure(View view) {
        if (statement != null) {
            //支付金额为零时直接确认付款
            if (statement.getTotalCharge() == 0.00) {

                PayAlertDialog payAlertDialog = new PayAlertDialog.Builder(this).setTitle("温馨提示").setContent("您确定要支付了吗？").setPositiveButton("确定", new PayAlertDialog.OnPayDialogListener() {

                    @Override
                    public void onClick(Dialog dialog, int which) {
                        dialog.dismiss();
                        if (statement != null) {
                            // Records the payment as type "1" with the fixed sequence number
                            // "000000". The amount is formatted with Locale.US, so 0 becomes
                            // "0.00" with a dot separator whatever the device locale.
                            addPayment("1", "000000", String.format(Locale.US, "%.2f", statement.getTotalCharge()));

                        }
                    }
                }).setNegativeButton("取消", new PayAlertDialog.OnPayDialogListener() {

                    @Override
                    public void onClick(Dialog dialog, int which) {
                        dialog.dismiss();

                    }
                }).create();
                // The dialog is not cancelable, so it closes only through one of its two buttons.
                payAlertDialog.setCancelable(false);
                payAlertDialog.show();
            } else {

                // A non-zero total opens PayPopupWIndow, anchored to the bottom bar, with the
                // order id, the literal 1, the total and two titles.
                PayPopupWIndow popupWindow = new PayPopupWIndow(order.getOrderId(), ClearBillDetailActivity.this, 1, statement.getTotalCharge(), "订单支付", "订单支付");
                popupWindow.showAtLocation(layout_bottom_claer, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                //添加pop窗口关闭事件，主要是实现关闭时改变背景的透明度
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        WindowManager.LayoutParams lp = getWindow().getAttributes();
                        lp.alpha = 1f;
                        getWindow().setAttributes(lp);
                    }
                });
            }
        }
    }

    /**
     * 动态设置listview高度
     *
     * @param listView
     */

    public void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter

        ListAdapter listAdapter = listView.getAdapter();

        // Without an adapter there is nothing to measure, and the current layout height is left
        // unchanged.
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;

        for (int i = 0; i < listAdapter.getCount(); i++) { // listAdapter.getCount()返回数据项的数目

            // Each row is inflated fresh, without a recycled view, only so it can be measured.
            View listItem = listAdapter.getView(i, null, listView);

            // The width is fixed at mScreenWidth so wrapping text is measured at its real number
            // of lines. A height spec of 0 is UNSPECIFIED, which lets each row take its natural
            // height.
            listItem.measure(View.MeasureSpec.makeMeasureSpec(mScreenWidth, View.MeasureSpec.EXACTLY), 0); // 计算子项View 的宽高

            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度

        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();

        // Dividers sit only between rows, hence count minus one. For example, three 100-pixel rows
        // with 2-pixel dividers give 300 + 4 = 304, and the extra 5 below makes 309.
        params.height = totalHeight
                + (listView.getDividerHeight() * (listAdapter.getCount() - 1));// listView.getDividerHeight()获取子项间分隔符占用的高度

        // params.height最后得到整个ListView完整显示需要的高度

        params.height += 5;
        listView.setLayoutParams(params);
    }

    /**
     * 点击确认结算单正确无误按钮事件
     */
    @OnClick(R.id.statement_sure)
    public void statementSure(View view) {
        // Confirmation runs only after the user accepts this dialog, and only when a statement is
        // loaded.
        PayAlertDialog payAlertDialog = new PayAlertDialog.Builder(this).setTitle("温馨提示").setContent("你确定结算单准确无误了吗？").setPositiveButton("确定", new PayAlertDialog.OnPayDialogListener() {

            @Override
            public void onClick(Dialog dialog, int which) {
                dialog.dismiss();
                if (statement != null) {
                    confirmStatement();
                }
            }
        }).setNegativeButton("取消", new PayAlertDialog.OnPayDialogListener() {

            @Override
            public void onClick(Dialog dialog, int which) {
                dialog.dismiss();

            }
        }).create();
        payAlertDialog.setCancelable(false);
        payAlertDialog.show();
    }

    /**
     * 确认结算单接口
     */
    public void confirmStatement() {
        showLoadingDialog(true);
        RequestParams params = new RequestParams();
        // The uuid and user id come from stored preferences and default to empty strings when
        // missing.
        params.put("uuid", (String) spUtils.get("uuid", ""));
        params.put("customerId", (String) spUtils.get("user_id", ""));
        params.put("orderId", order.getOrderId() + "");
        params.put("factoryId", statement.getFactoryId() + "");
        params.put("statementId", statement.getStatementId() + "");
        AsyncHttpClientHelper.post("https://203.0.113.10/order/confirmStatement", params, new ResponseHandler(this) {

            @Override
            public void onSuccess(String json) {
                Log.i("appdebug", "确认结算单------->" + json);
                // The first status entry decides the outcome: "1" is success, "-1" goes to the
                // inherited dialog(), and any other value changes nothing.
                if ("1".equals(JsonParse.getStatus(json).get(0))) {
                    // The local state is set to 4, so this screen now offers payment instead of
                    // confirmation. The "clear_bill_sure" event lets other subscribers react.
                    order.setOrderState(4);
                    pay_sure.setVisibility(View.VISIBLE);
                    EventBus.getDefault().post(new PostedEvent().putEvent("clear_bill_sure"));
                    layout_statement_sure.setVisibility(View.GONE);
                } else if ("-1".equals(JsonParse.getStatus(json).get(0))) {
                    dialog();
                }
            }

        });
    }

    /**
     * 获取结算单详情接口
     */
    public void getStatementDetail() {
        showLoadingDialog(true);
        RequestParams params = new RequestParams();
        params.put("uuid", (String) spUtils.get("uuid", ""));
        params.put("customerId", (String) spUtils.get("user_id", ""));
        params.put("orderId", order.getOrderId() + "");
        AsyncHttpClientHelper.post("https://203.0.113.10/order/getStatementDetail", params, new ResponseHandler(this) {

            @Override
            public void onSuccess(String json) {

                Log.i("appdebug", "获取结算单详情------->" + json);
                // On "1" the statement is parsed from the response and initData redraws every
                // field. A status of "0" leads to no action.
                if ("1".equals(JsonParse.getStatus(json).get(0))) {
                    statement = JsonParse.getObject(json, Statement.class);
                    initData();
                } else if ("0".equals(JsonParse.getStatus(json).get(0))) {
                } else if ("-1".equals(JsonParse.getStatus(json).get(0))) {
                    dialog();
                }
            }
        });
    }

    @Override
    public void onEventMainThread(PostedEvent event) {

        super.onEventMainThread(event);
        if (event.getEvent("clear_bill_succeed")) {
            // The event carries the order id as an Integer, which is unboxed here.
            final int orderId = (Integer) event.get("orderId");
            // For this screen's own order, "view" refetches the statement in place. For any other
            // order, it fetches that order and opens a new ClearBillDetailActivity for it.
            if (orderId == order.getOrderId()) {
                PayAlertDialog payAlertDialog = new PayAlertDialog.Builder(this).setTitle("结算单通知").setContent("结算单已经生成，请查看").setPositiveButton("查看", new PayAlertDialog.OnPayDialogListener() {

                    @Override
                    public void onClick(Dialog dialog, int which) {
                        dialog.dismiss();
                        getStatementDetail();
                    }
                }).setNegativeButton("取消", new PayAlertDialog.OnPayDialogListener() {

                    @Override
                    public void onClick(Dialog dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
                payAlertDialog.setCancelable(false);
                payAlertDialog.show();
            } else {
                PayAlertDialog payAlertDialog = new PayAlertDialog.Builder(this).setTitle("结算单通知").setContent("结算单已经生成，请查看").setPositiveButton("查看", new PayAlertDialog.OnPayDialogListener() {

                    @Override
                    public void onClick(Dialog dialog, int which) {
                        dialog.dismiss();
                        getOrderDetail(orderId);
                    }
                }).setNegativeButton("取消", new PayAlertDialog.OnPayDialogListener() {

                    @Override
                    public void onClick(Dialog dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
                payAlertDialog.setCancelable(false);
                payAlertDialog.show();
            }
        }
        // Events keyed with this class's name lead to a payment record. The "weixin" flag selects
        // payment type "2", otherwise "1", and out_trade_no becomes the sequence number. The
        // statement must already be loaded, because its total is read here.
        if (event.getEvent(getClass().getName())) {
            if (event.getEvent("weixin")) {
                addPayment("2", (String) event.get("out_trade_no"), String.format(Locale.US, "%.2f", statement.getTotalCharge()));
            } else {
                addPayment("1", (String) event.get("out_trade_no"), String.format(Locale.US, "%.2f", statement.getTotalCharge()));
            }
        }
    }

    /**
     * 获取订单详情
     *
     * @param orderId
     */
    public void getOrderDetail(int orderId) {
        showLoadingDialog(true);
        RequestParams params = new RequestParams();
        params.put("uuid", (String) spUtils.get("uuid", ""));
        params.put("customerId", (String) spUtils.get("user_id", ""));
        // Uses the id from the event, not this screen's order.
        params.put("orderId", orderId + "");
        AsyncHttpClientHelper.post("https://203.0.113.10/order/getOrderDetail", params, new ResponseHandler(this) {

            @Override
            public void onSuccess(String json) {

                if ("1".equals(JsonParse.getStatus(json).get(0))) {
                    Order orderCurrent = JsonParse.getObject(json, Order.class);
                    if (orderCurrent != null) {
                        // The new screen receives only the order, so its onCreate fetches the
                        // statement itself.
                        Intent it = new Intent(ClearBillDetailActivity.this, ClearBillDetailActivity.class);
                        it.putExtra("order", orderCurrent);
                        startActivity(it);
                    }
                } else if ("-1".equals(JsonParse.getStatus(json).get(0))) {
                    dialog();
                }
            }

        });
    }

    /**
     * 添加支付流水
     *
     * @param paymentType    1.支付宝 2.微信
     * @param sequenceNumber 支付流水号
     * @param amount
     */
    public void addPayment(String paymentType, String sequenceNumber, String amount) {
        showLoadingDialog(true);
        RequestParams params = new RequestParams();
        params.put("uuid", (String) spUtils.get("uuid", ""));
        params.put("customerId", (String) spUtils.get("user_id", ""));
        params.put("orderId", order.getOrderId() + "");
        // The factory id is taken from the order's factory, whereas confirmStatement takes it from
        // the statement.
        params.put("factoryId", order.getFactory().getFactoryId() + "");
        params.put("paymentType", paymentType);
        params.put("sequenceNumber", sequenceNumber);
        params.put("amount", amount);
        AsyncHttpClientHelper.post("https://203.0.113.10/payment/createPayment", params, new ResponseHandler(this) {

            @Override
            public void onSuccess(String json) {

                // On success, "pay_succeed" is broadcast and the user is sent to EvaluateActivity
                // with the same order. Any PreviousBillDetailActivity is then removed from the
                // tracked stack and this screen finishes.
                if ("1".equals(JsonParse.getStatus(json).get(0))) {
                    Toast.makeText(ClearBillDetailActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                    EventBus.getDefault().post(new PostedEvent().putEvent("pay_succeed"));
                    Intent it = new Intent(ClearBillDetailActivity.this, EvaluateActivity.class);
                    it.putExtra("order", order);
                    startActivity(it);
                    activityManager.popOneActivity(PreviousBillDetailActivity.class);
                    ClearBillDetailActivity.this.finish();
                    dismissLoadingDialog();
                } else if ("-1".equals(JsonParse.getStatus(json).get(0))) {
                    dialog();
                }
            }

        });
    }
}
