/*
 * Fuel payment screen for the gas order passed in the intent. It loads the station's fuel types
 * and the user's fuel balance in litres. calculate reruns on every amount edit, fuel choice,
 * checkbox change and load result, and fills totalCharge, liter, gasBalanceUse and payCharge. sure
 * freezes those values into payParams. A zero payCharge is submitted at once with payment type 0;
 * otherwise the pay popup opens, and a later payment event calls createPayment with the external
 * type and trade number.
 */
package com.weltelor.chenaxiu.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.weltelor.chenaxiu.R;
import com.weltelor.chenaxiu.base.BaseActivity;
import com.weltelor.chenaxiu.model.AccountBalance;
import com.weltelor.chenaxiu.model.GasOrder;
import com.weltelor.chenaxiu.model.GasType;
import com.weltelor.chenaxiu.utils.AsyncHttpClientHelper;
import com.weltelor.chenaxiu.utils.JsonParse;
import com.weltelor.chenaxiu.utils.PostedEvent;
import com.weltelor.chenaxiu.utils.ResponseHandler;
import com.weltelor.chenaxiu.utils.URLs;
import com.weltelor.chenaxiu.widget.PayPopupWIndow;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.RequestParams;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * 加油付款
 * 
 * 输入加油金额、选择油品（单价），按加油站折扣计算折后金额；
 * 加油余额以升计，勾选后按单价折算抵扣；余额不足的部分用支付宝/微信支付。
 */
@ContentView(R.layout.activity_oilbill_new)
public class OilBillActivity extends BaseActivity {

	/** PayPopupWIndow 的订单类型：加油订单（维修订单为 1） */
	public static final int PAY_TYPE_GAS = 2;

	@ViewInject(R.id.left_image)
	private ImageView left_image;
	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.txt_gasstation_name)
	private TextView txt_gasstation_name;
	@ViewInject(R.id.txt_gasstation_discount)
	private TextView txt_gasstation_discount;
	@ViewInject(R.id.oil_total_amount)
	private EditText oil_total_amount;
	@ViewInject(R.id.oil_listview)
	private ListView oil_listview;
	@ViewInject(R.id.txt_unit)
	private TextView txt_unit;
	@ViewInject(R.id.txt_gasstation_calculation)
	private TextView txt_gasstation_calculation;
	@ViewInject(R.id.money_after_discount)
	private TextView money_after_discount;
	@ViewInject(R.id.checkbox_use_gas_balance)
	private CheckBox checkbox_use_gas_balance;
	@ViewInject(R.id.oil_blance_money)
	private TextView oil_blance_money;
	@ViewInject(R.id.txt_deduction)
	private TextView txt_deduction;
	@ViewInject(R.id.txt_gasstation_actual_count)
	private TextView txt_gasstation_actual_count;
	@ViewInject(R.id.oil_bill_sure)
	private Button oil_bill_sure;

	private GasOrder gasOrder;
	/** 折扣率，1 为无折扣 */
	private BigDecimal discountRate = BigDecimal.ONE;
	private List<GasType> gasTypes;
	private GasType gasType;
	/** 加油余额(升) */
	private BigDecimal gasBalance = BigDecimal.ZERO;

	// 当前的计算结果
	private BigDecimal totalCharge;
	private BigDecimal liter;
	private BigDecimal gasBalanceUse = BigDecimal.ZERO;
	private BigDecimal payCharge;

	// 点确认时的账单，支付结果回来后提交
	private RequestParams payParams;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The gas order is required, because configView reads its station and discount straight
		// away.
		gasOrder = (GasOrder) getIntent().getSerializableExtra("gasOrder");
		configView();
		getGasTypeLst();
		getAccountBalance();
	}

	private void configView() {
		title.setText("加油付款");
		left_image.setVisibility(View.VISIBLE);
		if (gasOrder.getGasStation() != null) {
			txt_gasstation_name.setText(gasOrder.getGasStation().getName());
		}
		if (gasOrder.getDiscountRate() != null) {
			discountRate = gasOrder.getDiscountRate();
		}
		// compareTo is used rather than equals, so 1 and 1.00 both count as no discount.
		if (discountRate.compareTo(BigDecimal.ONE) == 0) {
			txt_gasstation_discount.setText("暂无优惠");
		} else {
			// 0.88 显示为 "88折"
			txt_gasstation_discount.setText(discountRate.toString().substring(2) + "折");
		}
		// The checkbox stays disabled until getAccountBalance reports a positive balance.
		checkbox_use_gas_balance.setEnabled(false);
		oil_blance_money.setText("（余额0升）");
		oil_total_amount.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				calculate();
			}
		});
		checkbox_use_gas_balance.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				calculate();
			}
		});
		oil_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				gasType = gasTypes.get(position);
				calculate();
			}
		});
		// The first run shows placeholders, because there is no amount and no fuel type yet.
		calculate();
	}

	@OnClick(R.id.left_image)
	public void back(View view) {
		finish();
	}

	/**
	 * 输入的加油金额，没有或不是数字时为 null
	 */
	private BigDecimal getAmount() {
		String text = oil_total_amount.getText().toString().trim();
		if (text.length() == 0) {
			return null;
		}
		try {
			// Example: 100.005 becomes 100.01. Text such as abc or a lone dot throws and gives
			// null.
			return new BigDecimal(text).setScale(2, RoundingMode.HALF_UP);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * 计算折后金额、余额抵扣和实付金额
	 */
	private void calculate() {
		totalCharge = getAmount();
		// Results are reset first, so any step that cannot run leaves null values that sure
		// rejects.
		liter = null;
		gasBalanceUse = BigDecimal.ZERO;
		payCharge = null;
		BigDecimal price = gasType == null ? null : gasType.getPrice();
		txt_unit.setText(price == null ? "单价：--" : "单价：" + price.setScale(2, RoundingMode.HALF_UP) + "元/升");
		BigDecimal discounted = BigDecimal.ZERO.setScale(2);
		BigDecimal deduction = BigDecimal.ZERO;
		if (totalCharge != null) {
			// Example: an amount of 200.00 at rate 0.88 gives 176.00.
			discounted = totalCharge.multiply(discountRate).setScale(2, RoundingMode.HALF_UP);
		}
		// Litres need both an amount and a positive price, since the price is the divisor.
		if (totalCharge != null && price != null && price.signum() > 0) {
			// Litres use the undiscounted amount: 200.00 at 7.50 per litre gives 26.67 litres.
			liter = totalCharge.divide(price, 2, RoundingMode.HALF_UP);
			if (checkbox_use_gas_balance.isChecked()) {
				// The balance covers at most the litres bought; a 10-litre balance against 26.67
				// litres uses 10.
				gasBalanceUse = gasBalance.min(liter);
				// The deduction is the discounted price of the litres used: 10 × 7.50 × 0.88 =
				// 66.00, so payment becomes 176.00 − 66.00 = 110.00.
				deduction = gasBalanceUse.multiply(price).multiply(discountRate).setScale(2, RoundingMode.HALF_UP);
			}
			if (gasBalanceUse.compareTo(liter) == 0) {
				// 余额足够，全部抵扣
				payCharge = BigDecimal.ZERO.setScale(2);
			} else {
				// max with zero keeps the payment from going negative when rounding makes the
				// deduction exceed the discounted amount.
				payCharge = discounted.subtract(deduction).max(BigDecimal.ZERO).setScale(2);
			}
		}
		money_after_discount.setText("折后金额：" + discounted + "元");
		if (liter == null) {
			txt_gasstation_calculation.setText("加油量：--");
			txt_deduction.setText("余额抵扣：0升");
			// Without a price, the shown total is just the discounted amount, but payCharge stays
			// null, so sure refuses to pay.
			txt_gasstation_actual_count.setText(discounted + "元");
		} else {
			txt_gasstation_calculation.setText("加油量：约" + liter + "升");
			txt_deduction.setText("余额抵扣：" + gasBalanceUse + "升，抵" + deduction + "元");
			txt_gasstation_actual_count.setText(payCharge + "元");
		}
	}

	/**
	 * 确认支付
	 */
	@OnClick(R.id.oil_bill_sure)
	public void sure(View view) {
		// Recalculating first makes the submitted numbers match the current inputs.
		calculate();
		if (totalCharge == null || totalCharge.signum() <= 0) {
			Toast.makeText(this, "请输入加油金额", Toast.LENGTH_SHORT).show();
			return;
		}
		// Since the amount was checked above, payCharge is null only when no fuel type with a
		// positive price is selected.
		if (payCharge == null) {
			Toast.makeText(this, "请选择油品", Toast.LENGTH_SHORT).show();
			return;
		}
		// Kept in a field because createPayment may run later from a payment event and adds the
		// payment type and sequence number to this same object.
		payParams = new RequestParams();
		payParams.put("uuid", (String) spUtils.get("uuid", ""));
		payParams.put("customerId", (String) spUtils.get("user_id", ""));
		// Ids go as strings and amounts as plain decimal strings, such as 176.00 rather than
		// scientific notation.
		payParams.put("orderId", gasOrder.getOrderId() + "");
		payParams.put("gasTypeId", gasType.getGasTypeId() + "");
		payParams.put("totalCharge", totalCharge.toPlainString());
		payParams.put("liter", liter.toPlainString());
		payParams.put("gasBalanceUse", gasBalanceUse.toPlainString());
		payParams.put("payCharge", payCharge.toPlainString());
		// signum treats 0.00 as zero whatever its scale.
		if (payCharge.signum() == 0) {
			// 余额全部抵扣，不用再付款
			createPayment("0", "000000");
		} else {
			// The popup gets the order id, PAY_TYPE_GAS to mark a fuel order, and the amount to
			// pay as a double.
			PayPopupWIndow popupWindow = new PayPopupWIndow(gasOrder.getOrderId(), this, PAY_TYPE_GAS,
					payCharge.doubleValue(), "加油支付", "加油支付");
			popupWindow.showAtLocation(oil_bill_sure, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					WindowManager.LayoutParams lp = getWindow().getAttributes();
					lp.alpha = 1.0f;
					getWindow().setAttributes(lp);
				}
			});
		}
	}

	/**
	 * 加油站的油品列表
	 */
	private void getGasTypeLst() {
		showLoadingDialog(true);
		RequestParams params = new RequestParams();
		params.put("uuid", (String) spUtils.get("uuid", ""));
		params.put("customerId", (String) spUtils.get("user_id", ""));
		params.put("gasStationId", gasOrder.getGasStationId() + "");
		AsyncHttpClientHelper.post(URLs.getGasList, params, new ResponseHandler(this) {

			@Override
			public void onSuccess(String response) {
				Log.i("sumu", "油品列表------>" + response);
				String status = JsonParse.getStatus(response).get(0);
				if ("1".equals(status)) {
					gasTypes = JsonParse.getObjects(response, GasType.class);
					// An empty or missing list leaves gasType unset, so payment stays blocked.
					if (gasTypes != null && gasTypes.size() > 0) {
						List<String> names = new ArrayList<String>();
						for (GasType type : gasTypes) {
							names.add(type.getName() + "    " + type.getPrice().setScale(2, RoundingMode.HALF_UP) + "元/升");
						}
						oil_listview.setAdapter(new ArrayAdapter<String>(OilBillActivity.this,
								android.R.layout.simple_list_item_single_choice, names));
						// The first fuel type is checked in the list and selected, so a price is
						// available without a tap.
						oil_listview.setItemChecked(0, true);
						gasType = gasTypes.get(0);
						calculate();
					}
				} else if ("-1".equals(status)) {
					dialog();
				} else {
					Toast.makeText(OilBillActivity.this, JsonParse.getStatus(response).get(1), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * 加油余额
	 */
	private void getAccountBalance() {
		RequestParams params = new RequestParams();
		params.put("uuid", (String) spUtils.get("uuid", ""));
		params.put("customerId", (String) spUtils.get("user_id", ""));
		AsyncHttpClientHelper.post(URLs.getAcount, params, new ResponseHandler(this) {

			@Override
			public void onSuccess(String response) {
				if ("1".equals(JsonParse.getStatus(response).get(0))) {
					AccountBalance account = JsonParse.getObject(response, AccountBalance.class);
					if (account != null && account.getGasBalance() > 0) {
						// Going through Double.toString keeps the decimal as printed, so 12.5
						// stays 12.5 instead of a long binary expansion. DOWN then truncates to
						// two places, so 3.459 becomes 3.45 and the balance is never rounded up.
						gasBalance = new BigDecimal(Double.toString(account.getGasBalance())).setScale(2, RoundingMode.DOWN);
					} else {
						gasBalance = BigDecimal.ZERO;
					}
					// stripTrailingZeros shows 12.50 as 12.5 and 10.00 as 10.
					oil_blance_money.setText("（余额" + gasBalance.stripTrailingZeros().toPlainString() + "升）");
					checkbox_use_gas_balance.setEnabled(gasBalance.signum() > 0);
					// Recalculated because the balance may arrive after the fuel list and change a
					// result already shown.
					calculate();
				} else if ("-1".equals(JsonParse.getStatus(response).get(0))) {
					dialog();
				}
			}
		});
	}

	/**
	 * 提交加油账单，订单转为已支付
	 * 
	 * @param paymentType 0 余额全部抵扣，1 支付宝，2 微信
	 * @param sequenceNumber 支付流水号
	 */
	private void createPayment(String paymentType, String sequenceNumber) {
		showLoadingDialog(false);
		payParams.put("paymentType", paymentType);
		payParams.put("sequenceNumber", sequenceNumber);
		// Posts the payParams built by sure, now with the payment type and sequence number added.
		AsyncHttpClientHelper.post(URLs.CREATE_PAYMENT, payParams, new ResponseHandler(this) {

			@Override
			public void onSuccess(String response) {
				Log.i("sumu", "加油付款------>" + response);
				String status = JsonParse.getStatus(response).get(0);
				if ("1".equals(status)) {
					Toast.makeText(OilBillActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
					finish();
				} else if ("-1".equals(status)) {
					dialog();
				} else {
					Toast.makeText(OilBillActivity.this, JsonParse.getStatus(response).get(1), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	public void onEventMainThread(PostedEvent event) {
		super.onEventMainThread(event);
		// 支付宝/微信支付成功
		if (event.getEvent(getClass().getName())) {
			// The enclosing check handles only events tagged with this class name. A weixin tag
			// selects payment type 2, any other such event selects type 1, and out_trade_no
			// becomes the sequence number.
			if (event.getEvent("weixin")) {
				createPayment("2", (String) event.get("out_trade_no"));
			} else {
				createPayment("1", (String) event.get("out_trade_no"));
			}
		}
	}
}
