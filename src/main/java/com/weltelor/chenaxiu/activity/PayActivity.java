/*
 * Shows one repair order, passed in through the launching Intent, and moves it through arrival,
 * precheck confirmation, statement confirmation, payment and evaluation. onCreate reads the order,
 * and configView fills the fixed header fields and then calls loadState. loadState either sets the
 * status text and buttons directly or fetches the precheck and statement details from the server;
 * the fetch callbacks then set the buttons for the cached state. The pay_sure button goes through
 * displayState, which picks a confirmation dialog, the payment popup or the evaluate screen from
 * the order state. The confirm requests write the new state into the shared order and redraw
 * through state(), while EventBus events from other screens keep order and state in step.
 */
package com.weltelor.chenaxiu.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weltelor.chenaxiu.R;
import com.weltelor.chenaxiu.base.BaseActivity;
import com.weltelor.chenaxiu.controller.HXSDKHelper;
import com.weltelor.chenaxiu.model.Order;
import com.weltelor.chenaxiu.model.Precheck;
import com.weltelor.chenaxiu.model.Statement;
import com.weltelor.chenaxiu.utils.AsyncHttpClientHelper;
import com.weltelor.chenaxiu.utils.JsonParse;
import com.weltelor.chenaxiu.utils.PostedEvent;
import com.weltelor.chenaxiu.utils.ResponseHandler;
import com.weltelor.chenaxiu.utils.StringUtils;
import com.weltelor.chenaxiu.utils.pay.AlipayUtils;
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
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * <p>Description: 订单支付
 */
@ContentView(R.layout.activity_pay_layout)
public class PayActivity extends BaseActivity {
    @ViewInject(R.id.another_money)
    private TextView another_money;
    @ViewInject(R.id.bill)
    private TextView bill;
    @ViewInject(R.id.bill_status)
    private TextView bill_status;
    @ViewInject(R.id.bottom_layout)
    private LinearLayout bottom_layout;
    @ViewInject(R.id.cailiao_money)
    private TextView cailiao_money;
    /**
     * Bound to the header's submit_bt view; configView relabels it and gives it an icon so it
     * opens the shop chat handled by onChatClick.
     */
    @ViewInject(R.id.submit_bt)
    private TextView chat;
    @ViewInject(R.id.cancel_order)
    private TextView cancel_order;
    @ViewInject(R.id.extra_money)
    private TextView extra_money;
    @ViewInject(R.id.favourable_money)
    private TextView favourable_money;
    @ViewInject(R.id.layout_header)
    private RelativeLayout layout_header;
    @ViewInject(R.id.left_image)
    private ImageView left_image;
    @ViewInject(R.id.pay_sure)
    private Button pay_sure;
    @ViewInject(R.id.repair_date)
    private TextView repair_date;
    @ViewInject(R.id.repair_shop)
    private TextView repair_shop;
    @ViewInject(R.id.time_money)
    private TextView time_money;
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.total_money)
    private TextView total_money;
    @ViewInject(R.id.bottom_layout_hint)
    private LinearLayout bottom_layout_hint;
    @ViewInject(R.id.shop_tel)
    private TextView shop_tel;
    @ViewInject(R.id.previous_hint)
    private TextView previous_hint;
    @ViewInject(R.id.statement_hint)
    private TextView statement_hint;

    // 引入预检单
    @ViewInject(R.id.previous_bill_name_)
    private TextView previous_bill_name;
    @ViewInject(R.id.previous_money)
    private TextView previous_money;
    @ViewInject(R.id.expert_job_number_)
    private TextView expert_job_number;


    // 引入结算单
    @ViewInject(R.id.layout_statement)
    private LinearLayout layout_statement;
    @ViewInject(R.id.layout_previous)
    private LinearLayout layout_previous;
    /**
     * Stays null until a getPrecheckDetail response with status "1" is parsed. The confirm dialog
     * and onpreviousBill check it before use.
     */
    private Precheck precheck;
    /**
     * Stays null until getStatementDetail parses a response with status "1". The state 3 and state
     * 4 dialog branches check it before confirming or paying.
     */
    private Statement statement;
    // 预检单
    @ViewInject(R.id.drive_distance_)
    private TextView drive_distance;
    @ViewInject(R.id.customer_name_)
    private TextView customer_name;
    @ViewInject(R.id.bill_category)
    private TextView bill_category;
    @ViewInject(R.id.car_brand)
    private TextView car_brand;
    @ViewInject(R.id.car_Serie_bill)
    private TextView car_Serie_bill;
    /**
     * Read from the "order" Intent extra, and replaced only by getOrderDetail. The confirm
     * callbacks and event handlers write new states into it with setOrderState, so later dialogs
     * and redraws see the change without reloading.
     */
    private Order order;
    @ViewInject(R.id.layout_bottom_pay)
    private LinearLayout layout_bottom_pay;

    private AlipayUtils alipayUtils;
    /**
     * Cached copy of the order state. It is read by the precheck and statement fetch callbacks, so
     * it must be set before those requests are sent, as loadState and the event handlers do.
     */
    private int state;

    // 底部提示类型
    private static final int HINT_GONE = 0;
    private static final int HINT_PREVIOUS = 1;
    private static final int HINT_STATEMENT = 2;

    // 打开页面后是否直接弹出操作提示
    private boolean flag = false;
    private Handler handle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The order extra must be present, because configView dereferences it and its trouble
        // object without a null check.
        order = (Order) getIntent().getSerializableExtra("order");
        configView();
    }


    /**
     * HINT_GONE hides the whole bar; any other value shows the bar and at most one hint row. For
     * example, displayHint(2) shows the bar, hides previous_hint and shows statement_hint, while a
     * value other than 1 or 2 shows the bar with both rows hidden.
     */
    public void displayHint(int flag) {
        if (flag == HINT_GONE) {
            bottom_layout_hint.setVisibility(View.GONE);
        } else {
            bottom_layout_hint.setVisibility(View.VISIBLE);
            if (flag == HINT_PREVIOUS) {
                previous_hint.setVisibility(View.VISIBLE);
            } else {
                previous_hint.setVisibility(View.GONE);
            }
            if (flag == HINT_STATEMENT) {
                statement_hint.setVisibility(View.VISIBLE);
            } else {
                statement_hint.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fills the header fields that do not depend on the order's progress, schedules the optional
     * auto prompt, then hands the state-dependent part to loadState. getOrderDetail runs it again
     * after it replaces the order.
     */
    public void configView() {
        title.setText("维修清单");
        chat.setText("门店沟通");
        chat.setVisibility(View.VISIBLE);
        chat.setVisibility(View.VISIBLE);
        // setCompoundDrawables uses the drawable's existing bounds, so the bounds are set to its
        // minimum size first; without this the icon would have empty bounds.
        Drawable drawable = getResources().getDrawable(R.drawable.icon03);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                drawable.getMinimumHeight());
        chat.setCompoundDrawables(drawable, null, null, null);
        chat.setCompoundDrawablePadding(10);
        left_image.setVisibility(View.VISIBLE);
        // A null text content shows as an empty string instead of the word "null".
        bill_category.setText(order.getTrouble().getTextContent() == null ? "" : order.getTrouble().getTextContent());
        bill.setText("订 单 号     " + order.getOrderNumber());
        // With no factory, both rows still show their grey labels with nothing after them.
        if (order.getFactory() != null) {
            repair_shop.setText(Html
                    .fromHtml("<font color = '#999999'>维修门店：</font>" + order.getFactory().getFactoryName()));
            // The landline number is shown when present; otherwise the mobile number is shown,
            // even if that is also empty.
            if (!StringUtils.isEmpty(order.getFactory().getPhoneNumber())) {
                shop_tel.setText(Html.fromHtml("<font color = '#999999'>联系电话：</font>"
                        + order.getFactory().getPhoneNumber()));
            } else {
                shop_tel.setText(Html.fromHtml("<font color = '#999999'>联系电话：</font>"
                        + order.getFactory().getMobilePhone()));
            }
        } else {
            repair_shop.setText(Html
                    .fromHtml("<font color = '#999999'>维修门店：</font>"));
            shop_tel.setText(Html.fromHtml("<font color = '#999999'>联系电话：</font>"));
        }
        // Only the date part of the creation time is shown, for example "2019-03-07"; the pattern
        // is formatted with the device's default locale.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

        repair_date.setText(Html.fromHtml("<font color = '#999999'>维修时间：</font>"
                + format.format(order.getCreatedOn())));
        car_brand.setText(Html.fromHtml("<font color = '#999999'>车辆品牌：</font>"
                + order.getTrouble().getCarBrand()));
        car_Serie_bill.setText(order.getTrouble().getCarSerie() == null ? "" : order.getTrouble().getCarSerie());
        // 显示弹出窗
        handle = new Handler();
        // Runs once on the main thread 500 ms after configView, by which time loadState has
        // already been called.
        handle.postDelayed(new Runnable() {

            @Override
            public void run() {
                // The dialog opens by itself only when the launcher passed flag=true.
                if (getIntent().hasExtra("flag")) {
                    flag = getIntent().getBooleanExtra("flag", false);
                    if (flag) {
                        // In state 0 the arrive_shop extra picks the dialog: false opens the
                        // cancel-order dialog, true opens the arrival confirmation. Every other
                        // state goes to displayState, which shows nothing for states it does not
                        // handle.
                        if (order.getOrderState() == 0) {
                            if (!getIntent().getBooleanExtra("arrive_shop", false)) {
                                // 取消订单
                                cancelOrderEvent();
                            } else {
                                displayState(order);
                            }
                        } else {
                            displayState(order);
                        }
                    }
                }
            }
        }, 500);

        loadState();
    }


    //状态方法:
    public void loadState() {
        state = order.getOrderState();
        if (state == 0) {
            bill_status.setText("来店途中，到店请确认");
            pay_sure.setText("确认到店");
            pay_sure.setVisibility(View.VISIBLE);
            cancel_order.setVisibility(View.VISIBLE);
            bottom_layout.setVisibility(View.VISIBLE);
            displayHint(HINT_GONE);
        } else if (state == 7) {
            bill_status.setText("等待预检");
            cancel_order.setVisibility(View.GONE);
            pay_sure.setVisibility(View.GONE);
            bottom_layout.setVisibility(View.GONE);
            displayHint(HINT_PREVIOUS);
        } else if (state == 1) {
            bill_status.setText("等待预检");
            cancel_order.setVisibility(View.GONE);
            pay_sure.setVisibility(View.GONE);
            bottom_layout.setVisibility(View.GONE);
            displayHint(HINT_PREVIOUS);
        } else if (state == 8) {
            getPrecheckDetail();
        } else if (state == 2) {
            getPrecheckDetail();
        } else if (state == 3) {
            // The two requests run in parallel and may answer in either order; each callback
            // changes only the views for its own set of states, so the order does not matter.
            getPrecheckDetail();
            getStatementDetail();
        } else if (state == 4) {
            getPrecheckDetail();
            getStatementDetail();
        } else if (state == 5) {
            getPrecheckDetail();
            getStatementDetail();
        } else if (state == 6) {
            getPrecheckDetail();
            getStatementDetail();
        }
    }


    /**
     * Synchronous redraw for every known state without fetching anything; the confirm callbacks
     * and events call it after they change order's state locally. Unlike the statement fetch
     * callback, it hides pay_sure for states 5 and 6.
     */
    public void state() {
        state = order.getOrderState();
        // States 0 and 8 show an action button; 1 and 7 only show the precheck hint; 2 shows the
        // statement hint.
        if (state == 0) {
            bill_status.setText("来店途中，到店请确认");
            pay_sure.setText("确认到店");
            pay_sure.setVisibility(View.VISIBLE);
            cancel_order.setVisibility(View.VISIBLE);
            bottom_layout.setVisibility(View.VISIBLE);
            displayHint(HINT_GONE);
        } else if (state == 7) {
            bill_status.setText("等待预检");
            cancel_order.setVisibility(View.GONE);
            pay_sure.setVisibility(View.GONE);
            bottom_layout.setVisibility(View.GONE);
            displayHint(HINT_PREVIOUS);
        } else if (state == 8) {
            bill_status.setText("预检单已开，请您尽快确认");
            pay_sure.setText("确认预检单");
            pay_sure.setVisibility(View.VISIBLE);
            cancel_order.setVisibility(View.GONE);
            bottom_layout.setVisibility(View.VISIBLE);
            displayHint(HINT_GONE);
        } else if (state == 2) {
            bill_status.setText("服务进行中，等待开结算单");
            pay_sure.setVisibility(View.GONE);
            cancel_order.setVisibility(View.GONE);
            bottom_layout.setVisibility(View.GONE);
            displayHint(HINT_STATEMENT);

        } else if (state == 3) {
            bill_status.setText("结算单已开，请您尽快确认");
            pay_sure.setText("确认结算单");
            pay_sure.setVisibility(View.VISIBLE);
            cancel_order.setVisibility(View.GONE);
            bottom_layout.setVisibility(View.VISIBLE);
            displayHint(HINT_GONE);
        } else if (state == 4) {
            // The button text "去支付" leads to displayState's state 4 branch, which opens the
            // payment popup or, for a zero total, a confirm dialog.
            bill_status.setText("结算单已确认，请您尽快支付");
            pay_sure.setVisibility(View.VISIBLE);
            pay_sure.setText("去支付");
            cancel_order.setVisibility(View.GONE);
            displayHint(HINT_GONE);
            bottom_layout.setVisibility(View.VISIBLE);

        } else if (state == 5) {
            bill_status.setText("已支付，请评价本次服务");
            pay_sure.setVisibility(View.GONE);
            cancel_order.setVisibility(View.GONE);
            bottom_layout.setVisibility(View.GONE);
            displayHint(HINT_GONE);
        } else if (state == 6) {
            bill_status.setText("已评价，本次服务结束");
            pay_sure.setVisibility(View.GONE);
            cancel_order.setVisibility(View.GONE);
            bottom_layout.setVisibility(View.GONE);
            displayHint(HINT_GONE);
        } else if (state == 1) {
            bill_status.setText("等待预检");
            pay_sure.setVisibility(View.GONE);
            cancel_order.setVisibility(View.GONE);
            bottom_layout.setVisibility(View.GONE);
            displayHint(HINT_PREVIOUS);

        }
    }

    /**
     * 与门店沟通
     */
    @OnClick(R.id.submit_bt)
    public void onChatClick(View view) {
        // When the IM session is not logged in, stored preferences are cleared and the user is
        // sent to RegisterActivity, with activityManager popping the other activities relative to
        // MainActivity.
        if (!HXSDKHelper.getInstance().isLogined()) {
            Toast.makeText(this, "登录过期，请重新登录", Toast.LENGTH_SHORT).show();
            spUtils.clear();
            Intent intent = new Intent(this, RegisterActivity.class);
            startActivity(intent);
            activityManager.popOtherActivity(MainActivity.class);
        } else {
            // Chat opens only when the order has a factory with an IM user name; otherwise the
            // click does nothing.
            if (order.getFactory() != null && order.getFactory().getImUserName() != null) {
                try {
                    // The logo path is URL-encoded as UTF-8 and appended to the factory's image
                    // prefix. Java always supports UTF-8, so the catch below is only there to
                    // satisfy the checked exception.
                    chat(order.getFactory().getImUserName(), DbUtils.create(this),
                            order.getFactory().getFactoryName(),
                            order.getFactory().getImgPrefix() + URLEncoder.encode(order.getFactory().getLogoUrl(), "UTF-8"),
                            false, null);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 返回
     */
    @OnClick(R.id.back_layout)
    public void back(View view) {
        // If RepairRecordActivity is already in the stack, this screen just closes; otherwise the
        // record list is started first, so the user never backs out to an empty task.
        if (activityManager.isexist(RepairRecordActivity.class)) {
            finish();
        } else {
            startActivity(new Intent(PayActivity.this, RepairRecordActivity.class));
            finish();
        }
    }

    /**
     * 取消订单
     */
    @OnClick(R.id.cancel_order)
    public void cancel_order(View view) {
        cancelOrderEvent();
    }

    /**
     * 设置取消订单功能
     */
    public void cancelOrderEvent() {
        // The dialog cannot be dismissed with back or an outside touch, so the user must choose;
        // only "确定" sends the cancel request.
        PayAlertDialog dialog = new PayAlertDialog.Builder(this)
                .setTitle("温馨提示").setContent("你确定要取消该订单吗？")
                .setPositiveButton("确定", new PayAlertDialog.OnPayDialogListener() {

                    @Override
                    public void onClick(Dialog dialog, int what) {
                        dialog.dismiss();
                        if (order != null) {
                            cancelOrder();
                        }
                    }
                })
                .setNegativeButton("取消", new PayAlertDialog.OnPayDialogListener() {

                    @Override
                    public void onClick(Dialog dialog, int what) {
                        dialog.dismiss();
                    }
                }).create();
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press is handled, because a repeat count of 0 means the key is not
        // being held. Returning true consumes the key, so the default finish does not also run.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getRepeatCount() == 0) {
            if (activityManager.isexist(RepairRecordActivity.class)) {
                finish();
            } else {
                startActivity(new Intent(PayActivity.this, RepairRecordActivity.class));
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * pay_sure
     */
    @OnClick(R.id.pay_sure)
    public void onPayClick(View view) {
        displayState(order);

    }

    /**
     * Chooses what the main button does from the order state. States 0, 3, 8, and 4 with a zero
     * total, set str and get a confirm dialog. State 4 with a non-zero total opens the payment
     * popup, and states 5 and 6 open the evaluate screen; in those cases str stays null and no
     * dialog is shown.
     */
    public void displayState(final Order order) {
        String str = null;
        switch (order.getOrderState()) {
            case 0:
            case 11:
                str = getResources().getString(R.string.hint_arrived_sure);
                break;
            case 3:
                str = getResources().getString(R.string.hint_clear_bill_sure);
                break;
            case 4:
                // An exact double comparison: only a total of exactly 0.0 takes the dialog path,
                // so for example 0.01 still opens the payment popup.
                if (order.getStatementTotalCharge() == 0.00) {
                    str = getResources().getString(R.string.hint_pay_sure);
                } else {
                    // The popup gets the order id, this activity, the constant 1, the statement
                    // total and two title strings. The result of the payment returns later through
                    // onEventMainThread as an event named after this class.
                    PayPopupWIndow popupwindow = new PayPopupWIndow(order.getOrderId(), PayActivity.this, 1,
                            order.getStatementTotalCharge(), "订单支付", "订单支付");
                    popupwindow.showAtLocation(layout_bottom_pay, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    // When the popup closes, the window's alpha is set back to 1.0, fully opaque.
                    popupwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                        @Override
                        public void onDismiss() {
                            WindowManager.LayoutParams lp = getWindow().getAttributes();
                            lp.alpha = 1.0f;
                            getWindow().setAttributes(lp);
                        }
                    });
                }
                break;
            case 5:
            case 6:
                // Both states open the same EvaluateActivity with the order, through the inherited
                // context field.
                Intent intent = new Intent(context, EvaluateActivity.class);
                intent.putExtra("order", order);
                context.startActivity(intent);
                break;
            case 8:
                str = getResources().getString(R.string.hint_previous_bill_sure);
                break;
            default:
                break;
        }
        if (str != null) {
            PayAlertDialog dialog = new PayAlertDialog.Builder(this).setTitle("温馨提示")
                    .setContent(str)
                    .setPositiveButton("确定", new PayAlertDialog.OnPayDialogListener() {

                        @Override
                        public void onClick(Dialog dialog, int what) {
                            dialog.dismiss();
                            // The state is read again when the button is tapped, from the order
                            // passed in. The screen passes its own order field, so this is the
                            // current state.
                            switch (order.getOrderState()) {
                                case 0:
                                case 11:
                                    if (order != null) {
                                        customerArrived();
                                    }
                                    break;
                                case 3:
                                    if (statement != null) {
                                        confirmStatement();
                                    }
                                    break;
                                case 4:
                                    if (statement != null) {
                                        // A zero-total statement is recorded as a payment with
                                        // type "1", sequence "000000" and amount "0.00". Locale.US
                                        // keeps the decimal separator a dot on every device
                                        // locale.
                                        if (statement.getTotalCharge() == 0.00) {
                                            addPayment("1", "000000", String.format(Locale.US, "%.2f", statement.getTotalCharge()));
                                        }
                                    }
                                    break;
                                case 8:
                                    if (precheck != null) {
                                        confirmPrecheck(precheck.getPrecheckId() + "");
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    })
                    .setNegativeButton("取消", new PayAlertDialog.OnPayDialogListener() {

                        @Override
                        public void onClick(Dialog dialog, int what) {
                            dialog.dismiss();
                        }
                    }).create();
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    /**
     * 确认预检单
     */
    public void confirmPrecheck(String precheckId) {
        // Sends the logged-in user's uuid and id from preferences, defaulting to empty strings,
        // with the precheck and order ids. On status "1" it moves the order to state 2 locally;
        // "-1" calls the inherited dialog(); any other status changes nothing.
        showLoadingDialog(true);
        RequestParams params = new RequestParams();
        params.put("uuid", (String) spUtils.get("uuid", ""));
        params.put("customerId", (String) spUtils.get("user_id", ""));
        params.put("precheckId", precheckId);
        params.put("orderId", order.getOrderId() + "");

        AsyncHttpClientHelper.post("https://203.0.113.10/order/confirmPrecheck", params, new ResponseHandler(PayActivity.this) {

            @Override
            public void onSuccess(String content) {
                Log.i("pay_debug", "确认预检单--------->" + content);
                if ("1".equals(JsonParse.getStatus(content).get(0))) {
                    // Other screens react to precheck_sure. This screen's own handler skips it
                    // while this activity is topmost, because the state has already been updated
                    // here.
                    EventBus.getDefault().post(new PostedEvent().putEvent("precheck_sure"));
                    order.setOrderState(2);
                    state();
                } else if ("-1".equals(JsonParse.getStatus(content).get(0))) {
                    dialog();
                }
            }
        });
    }

    /**
     * 引入预检单
     */
    @OnClick(R.id.bottom_layout_previous)
    public void onpreviousBill(View view) {
        // Does nothing until the precheck has been loaded; the detail screen gets both the
        // precheck and the order.
        if (precheck != null) {
            Intent intent = new Intent(this, PreviousBillDetailActivity.class);
            intent.putExtra("precheck", precheck);
            intent.putExtra("order", order);
            startActivity(intent);
        }
    }

    /**
     * 引入结算单
     */
    @OnClick(R.id.bottom_layout_clear_bill)
    public void onClearBillClick(View view) {
        // Does nothing until the statement has been loaded, mirroring onpreviousBill.
        if (statement != null) {
            Intent intent = new Intent(PayActivity.this, ClearBillDetailActivity.class);
            intent.putExtra("statement", statement);
            intent.putExtra("order", order);
            startActivity(intent);
        }
    }

    /**
     * The callers pass paymentType "1" or "2" and a trade number, or "000000" for the zero-total
     * case; amount is a two-decimal string such as "88.50". The order must have a factory, since
     * its id is sent.
     */
    public void addPayment(String paymentType, String sequenceNumber, String amount) {
        showLoadingDialog(true);
        RequestParams params = new RequestParams();
        params.put("uuid", (String) spUtils.get("uuid", ""));
        params.put("customerId", (String) spUtils.get("user_id", ""));
        params.put("orderId", order.getOrderId() + "");
        params.put("factoryId", order.getFactory().getFactoryId() + "");
        params.put("paymentType", paymentType);
        params.put("sequenceNumber", sequenceNumber);
        params.put("amount", amount);
        AsyncHttpClientHelper.post("https://203.0.113.10/payment/createPayment", params, new ResponseHandler(PayActivity.this) {

            @Override
            public void onSuccess(String content) {
                // On success the evaluate screen is opened, ClearBillDetailActivity is popped from
                // the stack, and this screen is redrawn as state 5 with a "去评价" button.
                // pay_succeed lets other screens do the same, while this screen's own handler
                // skips it while topmost.
                if ("1".equals(JsonParse.getStatus(content).get(0))) {
                    Toast.makeText(PayActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                    EventBus.getDefault().post(new PostedEvent().putEvent("pay_succeed"));
                    // 跳转到评价界面
                    Intent intent = new Intent(PayActivity.this, EvaluateActivity.class);
                    intent.putExtra("order", order);
                    startActivity(intent);
                    activityManager.popOneActivity(ClearBillDetailActivity.class);

                    bill_status.setText("已支付，请评价本次服务");
                    pay_sure.setText("去评价");
                    pay_sure.setVisibility(View.VISIBLE);
                    cancel_order.setVisibility(View.GONE);
                    bottom_layout.setVisibility(View.VISIBLE);
                    order.setOrderState(5);
                    displayHint(HINT_GONE);
                    // The loading dialog is closed explicitly only on this success branch.
                    dismissLoadingDialog();
                } else if ("-1".equals(JsonParse.getStatus(content).get(0))) {
                    dialog();
                }

            }
        });

    }


    /**
     * 取消订单
     */
    public void cancelOrder() {
        // Needs order.getFactory() to be non-null for the factory id. On success it broadcasts
        // cancel_order_succeed and closes this screen.
        showLoadingDialog(true);
        RequestParams params = new RequestParams();
        params.put("uuid", (String) spUtils.get("uuid", ""));
        params.put("customerId", (String) spUtils.get("user_id", ""));
        params.put("orderId", order.getOrderId() + "");
        params.put("factoryId", order.getFactory().getFactoryId() + "");

        AsyncHttpClientHelper.post("https://203.0.113.10/order/cancelOrder", params, new ResponseHandler(PayActivity.this) {

            @Override
            public void onSuccess(String content) {
                Log.i("pay_debug", "取消订单------->" + content);
                if ("1".equals(JsonParse.getStatus(content).get(0))) {
                    EventBus.getDefault().post(new PostedEvent().putEvent("cancel_order_succeed"));
                    finish();
                } else if ("-1".equals(JsonParse.getStatus(content).get(0))) {
                    dialog();
                }
            }
        });

    }

    /**
     * 获取预检单详细信息
     */
    public void getPrecheckDetail() {
        // Loads the precheck for this order and shows its block; the button setup at the end reads
        // the cached state field, so state must already hold 8 or 2 for buttons to change.
        showLoadingDialog(true);
        RequestParams params = new RequestParams();
        params.put("uuid", (String) spUtils.get("uuid", ""));
        params.put("customerId", (String) spUtils.get("user_id", ""));
        params.put("orderId", order.getOrderId() + "");
        AsyncHttpClientHelper.post("https://203.0.113.10/order/getPrecheckDetail", params, new ResponseHandler(PayActivity.this) {

            @Override
            public void onSuccess(String content) {
                Log.i("pay_debug", "获取预检单详情---------->" + content);
                if ("1".equals(JsonParse.getStatus(content).get(0))) {
                    layout_previous.setVisibility(View.VISIBLE);
                    precheck = JsonParse.getObject(content, Precheck.class);
                    // Rows with empty values are hidden instead of shown with a bare label.
                    if (!StringUtils.isEmpty(precheck.getTechnician())) {
                        expert_job_number.setText(Html.fromHtml("<font color = '#999999'>承修技师工号：</font>" + precheck.getTechnician()));
                    } else {
                        expert_job_number.setVisibility(View.GONE);
                    }
                    // The pattern groups thousands and keeps two decimals: 1234.5 shows as
                    // "1,234.50" and 0 as "0.00"; the &nbsp; entities space out the label
                    // characters in the HTML.
                    previous_money.setText(Html.fromHtml("预&nbsp;&nbsp;计&nbsp;&nbsp;金&nbsp;&nbsp;额&nbsp;&nbsp;：<font color = '#f36e20'>"
                            + new DecimalFormat("###,##0.00").format(precheck.getTotalCharge()) + "</font>元"));

                    if (!StringUtils.isEmpty(precheck.getCustomerName())) {
                        customer_name.setText(Html.fromHtml("<font color = '#60bdb7'>车主姓名：</font>" + precheck.getCustomerName()));
                    } else {
                        customer_name.setVisibility(View.GONE);
                    }
                    if (drive_distance != null) {
                        // Mileage is shown as-is with a "km" suffix.
                        drive_distance.setText(Html.fromHtml("<font color = '#999999'>行&nbsp;&nbsp;驶&nbsp;&nbsp;里&nbsp;&nbsp;程&nbsp;&nbsp;：</font>" + precheck.getMileage() + "km"));
                    } else {
                        drive_distance.setVisibility(View.GONE);
                    }
                    // Only states 8 and 2 are drawn here; for states 3 to 6 the statement callback
                    // sets the buttons instead.
                    if (state == 8) {
                        bill_status.setText("预检单已开，请您尽快确认");
                        pay_sure.setText("确认预检单");
                        pay_sure.setVisibility(View.VISIBLE);
                        cancel_order.setVisibility(View.GONE);
                        bottom_layout.setVisibility(View.VISIBLE);
                        displayHint(HINT_GONE);
                    } else if (state == 2) {
                        bill_status.setText("服务进行中，等待开结算单");
                        pay_sure.setVisibility(View.GONE);
                        cancel_order.setVisibility(View.GONE);
                        bottom_layout.setVisibility(View.GONE);
                        displayHint(HINT_STATEMENT);
                    }


                } else if ("-1".equals(JsonParse.getStatus(content).get(0))) {
                    dialog();
                }
            }
        });
    }

    /**
     * 确认结算单
     */
    public void confirmStatement() {
        // Requires statement to be loaded, because its factory and statement ids are sent; the
        // dialog checks this before calling. On status "1" the order moves to state 4 and is
        // redrawn with the "去支付" button.
        showLoadingDialog(true);
        RequestParams params = new RequestParams();
        params.put("uuid", (String) spUtils.get("uuid", ""));
        params.put("customerId", (String) spUtils.get("user_id", ""));
        params.put("orderId", order.getOrderId() + "");
        params.put("factoryId", statement.getFactoryId() + "");
        params.put("statementId", statement.getStatementId() + "");
        AsyncHttpClientHelper.post("https://203.0.113.10/order/confirmStatement", params, new ResponseHandler(PayActivity.this) {

            @Override
            public void onSuccess(String content) {
                Log.i("pay_debug", "确认结算单------->" + content);
                if ("1".equals(JsonParse.getStatus(content).get(0))) {
                    layout_statement.setVisibility(View.VISIBLE);
                    EventBus.getDefault().post(new PostedEvent().putEvent("clear_bill_sure"));
                    order.setOrderState(4);
                    state();
                } else if ("-1".equals(JsonParse.getStatus(content).get(0))) {
                    dialog();
                }
            }
        });
    }

    /**
     * 获取结算单详细信息
     */
    public void getStatementDetail() {
        // Status "1" fills the fee breakdown and keeps the parsed statement for confirmation and
        // payment; "0" hides the statement block; "-1" calls dialog().
        showLoadingDialog(true);
        RequestParams params = new RequestParams();
        params.put("uuid", (String) spUtils.get("uuid", ""));
        params.put("customerId", (String) spUtils.get("user_id", ""));
        params.put("orderId", order.getOrderId() + "");

        AsyncHttpClientHelper.post("https://203.0.113.10/order/getStatementDetail", params, new ResponseHandler(PayActivity.this) {

            @Override
            public void onSuccess(String content) {
                Log.i("pay_debug", "获取结算单详情------->" + content);
                if ("1".equals(JsonParse.getStatus(content).get(0))) {
                    layout_statement.setVisibility(View.VISIBLE);
                    statement = JsonParse.getObject(content, Statement.class);
                    // Every fee uses the same "###,##0.00" pattern, so a parts charge of 1500
                    // shows as "1,500.00".
                    cailiao_money.setText(Html.fromHtml("材料小计："
                            + "<font color = '#f36e20'>" + new DecimalFormat("###,##0.00").format(statement.getPartsCharge()) + "</font>元"));
                    time_money.setText(Html.fromHtml("工&nbsp;&nbsp;时&nbsp;&nbsp;费：<font color = '#f36e20'>"
                            + new DecimalFormat("###,##0.00").format(statement.getManhourCharge()) + "</font>元"));

                    another_money.setText(Html.fromHtml("外加工费："
                            + "<font color = '#f36e20'>" + new DecimalFormat("###,##0.00").format(statement.getProcessingCharge()) + "</font>元"));
                    extra_money.setText(Html.fromHtml("其他费用：<font color = '#f36e20'>"
                            + new DecimalFormat("###,##0.00").format(statement.getOtherCharge()) + "</font>元"));
                    favourable_money.setText(Html.fromHtml("优惠金额：<font color = '#f36e20'>"
                            + new DecimalFormat("###,##0.00").format(statement.getDiscount()) + "</font>元"));
                    total_money.setText(Html.fromHtml("费用总计：<font color = '#f36e20'> "
                            + new DecimalFormat("###,##0.00").format(statement.getTotalCharge()) + "</font>元"));
                } else if ("0".equals(JsonParse.getStatus(content).get(0))) {
                    if (layout_statement != null) {
                        layout_statement.setVisibility(View.GONE);
                    }
                } else if ("-1".equals(JsonParse.getStatus(content).get(0))) {
                    dialog();
                }

                // 状态
                if (state == 3) {
                    bill_status.setText("结算单已开，请您尽快确认");
                    pay_sure.setText("确认结算单");
                    pay_sure.setVisibility(View.VISIBLE);
                    cancel_order.setVisibility(View.GONE);
                    bottom_layout.setVisibility(View.VISIBLE);
                    displayHint(HINT_GONE);
                } else if (state == 4) {
                    bill_status.setText("结算单已确认，请您尽快支付");
                    pay_sure.setVisibility(View.VISIBLE);
                    pay_sure.setText("去支付");
                    cancel_order.setVisibility(View.GONE);
                    displayHint(HINT_GONE);
                    bottom_layout.setVisibility(View.VISIBLE);
                } else if (state == 5) {
                    // Unlike state(), this gives states 5 and 6 a visible button, "去评价" or "查看评价",
                    // which displayState turns into the evaluate screen.
                    bill_status.setText("已支付，请评价本次服务");
                    pay_sure.setText("去评价");
                    pay_sure.setVisibility(View.VISIBLE);
                    cancel_order.setVisibility(View.GONE);
                    bottom_layout.setVisibility(View.VISIBLE);
                    displayHint(HINT_GONE);
                } else if (state == 6) {
                    bill_status.setText("已评价，本次服务结束");
                    pay_sure.setText("查看评价");
                    pay_sure.setVisibility(View.VISIBLE);
                    cancel_order.setVisibility(View.GONE);
                    bottom_layout.setVisibility(View.VISIBLE);
                    displayHint(HINT_GONE);
                }
            }
        });
    }

    @Override
    public void onEventMainThread(PostedEvent event) {
        // The base class handles the event first; each block below checks its own event name, so
        // one event can match more than one block.
        super.onEventMainThread(event);
        if (event.getEvent("clear_bill_succeed")) {
            // The event must carry an Integer orderId, which is unboxed here, and only events for
            // this screen's order are applied.
            int orderId = (Integer) event.get("orderId");
            if (orderId == order.getOrderId()) {


                // The cached state is set before getStatementDetail, whose callback reads it to
                // draw the state 3 buttons.
                order.setOrderState(3);
                state = order.getOrderState();
                getStatementDetail();
            }
        }
        if (event.getEvent("precheck_succeed")) {
            int orderId = (Integer) event.get("orderId");
            if (orderId == order.getOrderId()) {

                // Same pattern for a new precheck: state 8 is cached first so the precheck
                // callback shows "确认预检单".
                order.setOrderState(8);
                state = order.getOrderState();
                getPrecheckDetail();
            }

        }
        // Any evaluate_succeed closes this screen, whatever order it was for.
        if (event.getEvent("evaluate_succeed")) {
            finish();
        }

        if (event.getEvent("clear_bill_sure")) {
            // These three events are posted by this screen's own confirm and payment callbacks
            // after they have already updated it. The topmost check applies them only when another
            // screen posted them, and no order id is checked.
            if (!activityManager.getLastActivity().getClass().equals(PayActivity.class)) {
                order.setOrderState(4);
                state = order.getOrderState();
                state();
            }
        }

        if (event.getEvent("precheck_sure")) {
            if (!activityManager.getLastActivity().getClass().equals(PayActivity.class)) {
                order.setOrderState(2);
                state = order.getOrderState();
                state();
            }
        }

        if (event.getEvent("pay_succeed")) {
            if (!activityManager.getLastActivity().getClass().equals(PayActivity.class)) {
                bill_status.setText("已支付，请评价本次服务");
                pay_sure.setText("去评价");
                pay_sure.setVisibility(View.VISIBLE);
                cancel_order.setVisibility(View.GONE);
                bottom_layout.setVisibility(View.VISIBLE);
                order.setOrderState(5);
                displayHint(HINT_GONE);
            }
        }

        // Resets the order to waiting for precheck and hides the precheck block, again only when
        // another activity is topmost.
        if (event.getEvent("order_state_1")) {
            if (!activityManager.getLastActivity().getClass().equals(PayActivity.class)) {
                order.setOrderState(1);
                state = order.getOrderState();
                state();
                layout_previous.setVisibility(View.GONE);
            }
        }

        // The payment result arrives as an event named after this class's full name and carries
        // out_trade_no. "weixin" selects payment type "2", otherwise "1", and the amount is the
        // statement total with two decimals, for example 120.0 becomes "120.00".
        if (event.getEvent(getClass().getName())) {
            if (event.getEvent("weixin")) {
                addPayment("2", (String) event.get("out_trade_no"), String.format(Locale.US, "%.2f", statement.getTotalCharge()));
            } else {
                addPayment("1", (String) event.get("out_trade_no"), String.format(Locale.US, "%.2f", statement.getTotalCharge()));
            }
        }
    }

    /**
     * 已到店
     */
    public void customerArrived() {
        // Needs the order's factory for its id. On success the order moves to state 7, which shows
        // "等待预检" with the precheck hint, and "arrive" is broadcast.
        showLoadingDialog(true);
        RequestParams params = new RequestParams();
        params.put("uuid", (String) spUtils.get("uuid", ""));
        params.put("customerId", (String) spUtils.get("user_id", ""));
        params.put("orderId", order.getOrderId() + "");
        params.put("factoryId", order.getFactory().getFactoryId() + "");

        AsyncHttpClientHelper.post("https://203.0.113.10/order/customerArrived", params, new ResponseHandler(PayActivity.this) {

            @Override
            public void onSuccess(String content) {
                if ("1".equals(JsonParse.getStatus(content).get(0))) {
                    order.setOrderState(7);
                    state();
                    EventBus.getDefault().post(new PostedEvent().putEvent("arrive"));
                } else if ("-1".equals(JsonParse.getStatus(content).get(0))) {
                    dialog();
                }
            }
        });
    }

    /**
     * 获取订单详细信息
     */
    public void getOrderDetail(int orderId) {
        // On success the order is replaced with the server copy and configView runs again, which
        // schedules another delayed prompt and reloads the state-dependent views.
        showLoadingDialog(true);

        RequestParams params = new RequestParams();
        params.put("uuid", (String) spUtils.get("uuid", ""));
        params.put("customerId", (String) spUtils.get("user_id", ""));
        params.put("orderId", orderId + "");
        AsyncHttpClientHelper.post("https://203.0.113.10/order/getOrderDetail", params, new ResponseHandler(PayActivity.this) {

            @Override
            public void onSuccess(String content) {
                if ("1".equals(JsonParse.getStatus(content).get(0))) {
                    order = JsonParse.getObject(content, Order.class);

                    configView();
                } else if ("-1".equals(JsonParse.getStatus(content).get(0))) {
                    dialog();
                }
            }
        });
    }
}
