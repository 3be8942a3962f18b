/*
 * Shows the user's profile (nickname, car brand and series, phone, car logo, account balances and
 * app version), lets the user edit nickname and car, and saves the edits to the server. configView
 * fills the labels from shared preferences, and getAccount loads the balances and then the version
 * info. Edits return through onActivityResult or an EventBus car event; they update the labels and
 * reveal the hidden submit button. updateCustomer posts the edited values and, on success, writes
 * them back into preferences. Leaving by the back key or the arrow goes through cheackMessage,
 * which keeps the screen open until nickname and car are both set and saved.
 */
package com.weltelor.chenaxiu.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.weltelor.chenaxiu.R;
import com.weltelor.chenaxiu.base.BaseActivity;
import com.weltelor.chenaxiu.base.BaseApplication;
import com.weltelor.chenaxiu.help.BitmapHelp;
import com.weltelor.chenaxiu.model.AccountBalance;
import com.weltelor.chenaxiu.model.User;
import com.weltelor.chenaxiu.model.Version;
import com.weltelor.chenaxiu.utils.AsyncHttpClientHelper;
import com.weltelor.chenaxiu.utils.JsonParse;
import com.weltelor.chenaxiu.utils.PostedEvent;
import com.weltelor.chenaxiu.utils.ResponseHandler;
import com.weltelor.chenaxiu.utils.StringUtils;
import com.weltelor.chenaxiu.utils.VersionUpdateUtils;
import com.weltelor.chenaxiu.widget.PayAlertDialog;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.RequestParams;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * 项目名称：车哪修
 */
@ContentView(R.layout.activity_person_setting)
public class PersonMassageSettingActivity extends BaseActivity {

	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.submit_bt)
	private TextView submit_bt;
	@ViewInject(R.id.iv_user_icon)
	private ImageView iv_user_icon;
	@ViewInject(R.id.layout_user_car)
	private RelativeLayout layout_user_car;
	@ViewInject(R.id.tv_user_car)
	private TextView tv_user_car;
	@ViewInject(R.id.tv_user_car_text)
	private TextView tv_user_car_text;
	@ViewInject(R.id.tv_user_phone)
	private TextView tv_user_phone;
	@ViewInject(R.id.tv_user_phone_text)
	private TextView tv_user_phone_text;
	@ViewInject(R.id.layout_user_infos)
	private RelativeLayout layout_user_infos;
	@ViewInject(R.id.tv_user_name)
	private TextView tv_user_name;
	@ViewInject(R.id.tv_user_account_cash)
	private TextView tv_user_account_cash;
	@ViewInject(R.id.tv_user_oil_cash)
	private TextView tv_user_oil_cash;
	@ViewInject(R.id.tv_user_integral)
	private TextView tv_user_integral;
	@ViewInject(R.id.left_image)
	private ImageView left_image;

	@ViewInject(R.id.exit_system)
	private TextView exit_system;

	@ViewInject(R.id.version_of_service)
	private TextView version_of_service;

	@ViewInject(R.id.current_version_name)
	private TextView current_version_name;

	// 图片显示加载
	private BitmapHelp bitmapUtils;

	/**
	 * Filled in configView and read by both version comparisons; stays null if the package lookup
	 * throws.
	 */
	private PackageInfo info;
	/**
	 * Set only when the balance request returns, so versionUpdate does nothing until then.
	 */
	private Version version;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		configView();
		// configView has to run first because it sets bitmapUtils and info, which the response
		// callback later uses.
		getAccount();
	}

	public void configView() {
		title.setText("车 哪 修");
		submit_bt.setText("完成");
		left_image.setVisibility(View.VISIBLE);
		bitmapUtils = BitmapHelp.getBitmapUtils(this, true, false);

		// A stored nickname replaces the label text only when it is non-empty; otherwise the label
		// keeps the text it already had.
		if (!StringUtils.isEmpty((String) spUtils.get("user_nickname", ""))) {
			tv_user_name.setText((String) spUtils.get("user_nickname", ""));
		}
		if (!StringUtils.isEmpty((String) spUtils.get("car_brand", ""))) {
			tv_user_car.setText((String) spUtils.get("car_brand", ""));
			if (!StringUtils.isEmpty((String) spUtils.get("carSerie", ""))) {
				// Brand and series are joined with a dot, the same separator updateCustomer splits
				// on; brand "A" with series "B" shows "A.B".
				tv_user_car.setText((String) spUtils.get("car_brand", "") + "."
						+ (String) spUtils.get("carSerie", ""));
			}
		} else if (!StringUtils.isEmpty((String) spUtils.get("carSerie", ""))) {
			tv_user_car.setText((String) spUtils.get("carSerie", ""));
		}
		if (!StringUtils.isEmpty((String) spUtils.get("car_logo", ""))) {
			bitmapUtils
					.display(iv_user_icon, (String) spUtils.get("car_logo", ""));
		}
		tv_user_phone.setText((String) spUtils.get("phone", ""));

		// The submit button stays hidden until an edit in onActivityResult or onEventMainThread
		// makes it visible.
		submit_bt.setVisibility(View.GONE);

		PackageManager manager = this.getPackageManager();
		try {
			// Flag 0 asks for no extra package data; only versionName and versionCode are used.
			info = manager.getPackageInfo(this.getPackageName(), 0);
			current_version_name.setText("版本 " + info.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

	}

	@OnClick({ R.id.submit_bt })
	public void next(View v) {
		updateCustomer();
	}

	@OnClick({ R.id.left_image })
	public void back(View v) {
		cheackMessage();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Checking repeat count 0 means a held key runs the check once, and returning true
		// consumes the key so the default back handling does not finish the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			cheackMessage();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 检查车辆信息是否完善，如果不完善提示用户去完善
	 */
	public void cheackMessage() {
		// The checks run in order and only the first failing one shows a dialog; the prompt text
		// counts as an empty nickname. The third branch catches labels that are filled but not yet
		// saved to preferences.
		if (StringUtils.isEmpty(tv_user_name.getText().toString())
				|| "请输入昵称！".equals(tv_user_name.getText().toString())) {

			PayAlertDialog dialog = new PayAlertDialog.Builder(this).setTitle(
					"温馨提示").setContent("请输入昵称！").setPositiveButton("确定",
					new PayAlertDialog.OnPayDialogListener() {

						@Override
						public void onClick(Dialog dialog, int which) {
							dialog.dismiss();
						}
					}).create();
			dialog.setCancelable(false);
			dialog.show();
		} else if (StringUtils.isEmpty(tv_user_car.getText().toString())) {

			PayAlertDialog dialog = new PayAlertDialog.Builder(this).setTitle(
					"温馨提示").setContent("请选择车辆品牌和车型！").setPositiveButton("确定",
					new PayAlertDialog.OnPayDialogListener() {

						@Override
						public void onClick(Dialog dialog, int which) {
							dialog.dismiss();
						}
					}).create();
			dialog.setCancelable(false);
			dialog.show();
		} else if (StringUtils.isEmpty((String) spUtils.get("user_nickname", ""))
				|| StringUtils.isEmpty((String) spUtils.get("car_brand", ""))) {
			PayAlertDialog dialog = new PayAlertDialog.Builder(this).setTitle(
					"温馨提示").setContent("请点击右上角完成按钮，完善信息！").setPositiveButton("确定",
					new PayAlertDialog.OnPayDialogListener() {

						@Override
						public void onClick(Dialog dialog, int which) {
							dialog.dismiss();
						}
					}).create();
			dialog.setCancelable(false);
			dialog.show();// 显示
		} else {
			// The screen closes only when all three checks pass.
			finish();
		}

	}

	@OnClick({ R.id.layout_user_car })
	public void choiceCarBrand(View v) {

		Intent intent = new Intent(this, CarSelectActivity.class);
		startActivity(intent);
	}

	@OnClick({ R.id.layout_user_infos })
	public void settingNickname(View v) {

		Intent intent = new Intent(this, NickNameActivity.class);
		// The prompt text is never passed on, so in that case NickNameActivity gets no nickname
		// extra.
		if (!StringUtils.isEmpty(tv_user_name.getText().toString())
				&& !"请输入昵称！".equals(tv_user_name.getText().toString())) {
			intent.putExtra("nickname", tv_user_name.getText().toString());
		}
		// Request code 26 is matched with result code 27 in onActivityResult.
		startActivityForResult(intent, 26);
	}

	@OnClick({ R.id.iv_user_icon })
	public void choiceBrand(View v) {
		// Request code 24 is matched with result code 25 in onActivityResult.
		startActivityForResult(new Intent(this, CarBrandsActivity.class), 24);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both request code and result code must match, so a cancelled child never reaches the
		// data reads.
		if (requestCode == 26 && resultCode == 27) {
			tv_user_name.setText(data.getStringExtra("nickname"));
			if (!StringUtils.isEmpty(tv_user_car.getText().toString())
					&& !StringUtils.isEmpty(tv_user_name.getText().toString())) {
				submit_bt.setVisibility(View.VISIBLE);
			}
		}
		if (requestCode == 24 && resultCode == 25) {
			tv_user_car.setText(data.getStringExtra("carBrand"));
			// After a car pick, the button only checks that the nickname is not the prompt text.
			if (!"请输入昵称！".equals(tv_user_name.getText().toString())) {
				submit_bt.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 修改 车辆品牌、车型和昵称
	 */
	public void updateCustomer() {

		// The dot is escaped because split takes a regex. "A.B" gives ["A","B"], and "A" gives
		// ["A"].
		final String[] car = tv_user_car.getText().toString().split("\\.");
		showLoadingDialog(true);

		RequestParams params = new RequestParams();
		params.put("uuid", (String) spUtils.get("uuid", ""));
		params.put("customerId", (String) spUtils.get("user_id", ""));
		params.put("carBrand", car[0]);
		// The series is sent only for exactly two parts. "A.B.C" sends only carBrand "A".
		if (car.length == 2) {
			params.put("carSerie", car[1]);
		}
		if (tv_user_name.getText().toString() != null) {
			params.put("nickName", tv_user_name.getText().toString());
		}
		AsyncHttpClientHelper.post("https://203.0.113.10/customer/updateCustomer", params,
				new ResponseHandler(PersonMassageSettingActivity.this) {
					@Override
					public void onSuccess(String response) {
						// Index 0 of the status list is the status code; index 1 is the message
						// shown in the last branch.
						String status = JsonParse.getStatus(response).get(0);
						if ("1".equals(status)) {
							User result = JsonParse.getObject(response,
									User.class);
							if (result != null
									&& !StringUtils.isEmpty(result
											.getCarLogoUrl())) {
								spUtils.put("car_logo", result.getCarLogoUrl());
								bitmapUtils.display(iv_user_icon,
										result.getCarLogoUrl());
							}
							// Preferences mirror what was sent; a one-part car removes the stored
							// series so configView does not append an old one.
							if (car.length == 2) {
								spUtils.put("carSerie", car[1]);
							} else {
								spUtils.remove("carSerie");
							}
							spUtils.put("car_brand", car[0]);
							spUtils.put("user_nickname", tv_user_name.getText()
									.toString());
							// Other subscribers get "update_message" before this screen closes.
							EventBus.getDefault().post(
									new PostedEvent().putEvent("update_message"));
							finish();
						} else if ("-1".equals(status)) {
							dialog();
						} else {
							Toast.makeText(
									PersonMassageSettingActivity.this,
									JsonParse.getStatus(response).get(1),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * 获取 账户余额 信息
	 * 
	 */
	public void getAccount() {
		showLoadingDialog(true);
		RequestParams params = new RequestParams();
		params.put("uuid", (String) spUtils.get("uuid", ""));
		params.put("customerId", (String) spUtils.get("user_id", ""));
		AsyncHttpClientHelper.post("https://203.0.113.10/accountBalance/getAccountBalance", params,
				new ResponseHandler(PersonMassageSettingActivity.this) {
					@Override
					public void onSuccess(String response) {
						String status = JsonParse.getStatus(response).get(0);
						if ("1".equals(status)) {
							AccountBalance result = JsonParse.getObject(
									response, AccountBalance.class);

							// Always two decimals: 3.5 becomes "3.50" and 0 becomes "0.00".
							DecimalFormat df = new DecimalFormat("#####0.00");
							String balance = df.format(result.getMoneyBalance());

							tv_user_account_cash.setText(Html
									.fromHtml("<font color = '#f36e20'>"
											+ balance + "</font> " + "元"));

							// Balances from just above -0.001 up to below 0.01 are shown as a
							// plain "0", for example 0.004.
							if (result.getGasBalance() > -0.001
									&& result.getGasBalance() < 0.01) {
								tv_user_oil_cash
										.setText(Html
												.fromHtml("<font color = '#f36e20'>"
														+ "0"
														+ "</font> "
														+ "升"));
							} else {
								// At most two decimals with no forced trailing zeros, so 12.5
								// stays "12.5"; grouping follows the default locale.
								NumberFormat numberFormat = NumberFormat
										.getNumberInstance();
								// 设置精确到小数点后2位
								numberFormat.setMaximumFractionDigits(2);
								tv_user_oil_cash.setText(Html
										.fromHtml("<font color = '#f36e20'>"
												+ numberFormat
														.format(result
																.getGasBalance())
												+ "</font> " + "升"));
							}
							// Points are shown as the plain string form of getPoint.
							tv_user_integral.setText(Html
									.fromHtml("<font color = '#f36e20'>"
											+ String.valueOf(result.getPoint())
											+ "</font> " + "分"));
						} else if ("-1".equals(status)) {
							dialog();
						} else {
							Toast.makeText(PersonMassageSettingActivity.this,
									JsonParse.getStatus(response).get(1),
									Toast.LENGTH_SHORT).show();
						}

						// This runs whatever the status was, after the balance branch. The version
						// is read from the static VersionUpdateUtils.version field right after
						// getInstance.
						VersionUpdateUtils.getInstance(
								PersonMassageSettingActivity.this, false);
						version = VersionUpdateUtils.version;

						if (version != null) {
							// A server code above the installed versionCode shows the newer
							// version name; otherwise the label says the app is current.
							if (version.getLatest() > info.versionCode) {
								version_of_service.setText("最新版本"
										+ version.getVerName());
							} else {
								version_of_service.setText("已是最新版");
							}
						}
					}
				});
	}

	public void onEventMainThread(PostedEvent event) {
		super.onEventMainThread(event);
		// Only "car" events are handled. Parts 0 and 2 of the dotted carbrand string are joined,
		// so "A.x.B" becomes "A.B", the two-part form that updateCustomer splits.
		if (event.getEvent("car")) {
			String car[] = ((String) event.get("carbrand")).split("\\.");
			tv_user_car.setText(car[0] + "." + car[2]);
			if (!StringUtils.isEmpty(tv_user_car.getText().toString())
					&& !StringUtils.isEmpty(tv_user_name.getText().toString())
					&& !"请输入昵称！".equals(tv_user_name.getText().toString())) {
				submit_bt.setVisibility(View.VISIBLE);
			}

		}
	}

	@OnClick({ R.id.version_update })
	public void versionUpdate(View v) {
		// Nothing happens if version info has not been loaded yet.
		if(version != null){
			if (version.getLatest() > info.versionCode) {
				// Only a strictly newer server version starts the download.
				VersionUpdateUtils.downloadApk();
			} else {
				Toast.makeText(PersonMassageSettingActivity.this,"已是最新版",Toast.LENGTH_SHORT).show();
			}
		}
		
	}

	@OnClick({ R.id.exit_system })
	public void exit(View v) {
		showLoadingDialog(true);
		// Logout reports back through callbacks. The preference clearing and navigation are posted
		// with runOnUiThread so they touch the UI on the main thread.
		BaseApplication.getInstance().logout(new EMCallBack() {

			@Override
			public void onSuccess() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Clearing preferences removes uuid, user_id and the profile values, so no
						// stored session data carries over to RegisterActivity.
						spUtils.clear();
						Intent intent = new Intent(
								PersonMassageSettingActivity.this,
								RegisterActivity.class);
						startActivity(intent);
						activityManager.popOtherActivity(MainActivity.class);
					}
				});
				dismissLoadingDialog();
			}

			@Override
			public void onProgress(int progress, String status) {
			}

			@Override
			public void onError(int code, String message) {
				// On failure the screen stays open and the error message from logout is shown.
				dismissLoadingDialog();
				Toast.makeText(PersonMassageSettingActivity.this, message,
						Toast.LENGTH_SHORT).show();
			}
		});

	}
}
