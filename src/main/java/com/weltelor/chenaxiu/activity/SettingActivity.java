/*
 * Settings screen that shows the installed version name and offers logout, feedback and an update
 * check. Logout runs only when a uuid is stored; on success, BaseApplication's logout callback
 * clears preferences, opens RegisterActivity and calls activityManager.popOtherActivity. The
 * update check posts the app type and the installed versionCode. A higher server version leads,
 * after confirmation, to downloadAPK, which downloads the file under a percentage dialog and
 * passes it to installApk. installApk launches the system installer only when
 * hasInstalledSignature finds the same package name and signatures as the installed app, then ends
 * the process.
 */
package com.weltelor.chenaxiu.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.weltelor.chenaxiu.R;
import com.weltelor.chenaxiu.base.BaseActivity;
import com.weltelor.chenaxiu.base.BaseApplication;
import com.weltelor.chenaxiu.model.Version;
import com.weltelor.chenaxiu.utils.AsyncHttpClientHelper;
import com.weltelor.chenaxiu.utils.JsonParse;
import com.weltelor.chenaxiu.utils.ResponseHandler;
import com.weltelor.chenaxiu.utils.SPUtils;
import com.weltelor.chenaxiu.utils.StringUtils;
import com.weltelor.chenaxiu.utils.Utility;
import com.weltelor.chenaxiu.widget.PayAlertDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.Arrays;

@ContentView(R.layout.activity_setting_layout)
public class SettingActivity extends BaseActivity {
	@ViewInject(R.id.title)
	private TextView title;

	@ViewInject(R.id.left_image)
	private ImageView left_imageview;

	@ViewInject(R.id.versionName)
	private TextView versionName;

	/**
	 * Filled in onCreate. versionUpdate and the download prompt read its versionCode and
	 * versionName, so they rely on that lookup having succeeded.
	 */
	private PackageInfo info;

	@ViewInject(R.id.exit)
	private TextView exit;

	/**
	 * Initialised in onCreate, before any click handler reads it.
	 */
	private SPUtils spUtils;

	private static final String TAG = SettingActivity.class.getName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		title.setText(getResources().getString(R.string.mysetting));
		left_imageview.setVisibility(View.VISIBLE);

		spUtils = SPUtils.getInstance();
		spUtils.init(this);
		
		PackageManager manager = getPackageManager();
		try {
			info = manager.getPackageInfo(getPackageName(), 0);
			versionName.setText("版本 " + info.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// Uses the same test as exit(), so the button looks active exactly when a tap on it will
		// log out.
		if (!StringUtils.isEmpty((String) spUtils.get("uuid", ""))) {
			exit.setTextColor(getResources().getColor(R.color.green_light));
			exit.setBackgroundResource(R.drawable.sure_able_shape);
		}
	}

	// 返回
	@OnClick(R.id.left_image)
	public void back(View v) {
		finish();
	}

	// 退出登录
	@OnClick(R.id.exit)
	public void exit(View v) {
		if (!StringUtils.isEmpty((String) spUtils.get("uuid", ""))) {
			logout();
		}
	}

	// 意见反馈
	@OnClick(R.id.feedback)
	public void feedback(View v) {
		startActivity(new Intent(this, FeedbackActivity.class));
	}

	// 版本更新
	@OnClick(R.id.versionUpdate)
	public void versionUpdate(View v) {
		SettingActivity.this.versionUpdate();
	}

	void logout() {
		showLoadingDialog(true);

		BaseApplication.getInstance().logout(new EMCallBack() {
			@Override
			public void onSuccess() {
				// The callback is not assumed to run on the UI thread, so the screen work is
				// posted through runOnUiThread.
				SettingActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Preferences are cleared before RegisterActivity starts, so the new
						// screen finds no stored uuid.
						spUtils.clear();
						Intent intent = new Intent(SettingActivity.this,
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
			public void onError(int code, final String message) {
				dismissLoadingDialog();
				SettingActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(SettingActivity.this, message,
								Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
	}

	private void versionUpdate() {
		showLoadingDialog(true);
		RequestParams params = new RequestParams();
		params.put("appType", "1");
		// The version code goes out as a decimal string, while the check below compares it as a
		// number.
		params.put("currentVersion", info.versionCode + "");
		AsyncHttpClientHelper.post("https://203.0.113.10/customer/getAppDownloadUrl", params,
				new ResponseHandler(this) {
					@Override
					public void onSuccess(String response) {
						Log.i("sumu", "版本信息---->" + response);
						if ("1".equals(JsonParse.getStatus(response).get(0))) {
							final Version version = JsonParse.getObject(
									response, Version.class);
							// With versionCode 5 installed, a latest of 6 opens the prompt and a
							// latest of 5 shows "已是最新版本".
							if (version.getLatest() > info.versionCode) {
								PayAlertDialog dialog = new PayAlertDialog.Builder(
										SettingActivity.this)
										.setTitle("版本通知")
										.setContent("发现最新版本，是否前往更新？")
										.setPositiveButton(
												"确定",
												new PayAlertDialog.OnPayDialogListener() {
													@Override
													public void onClick(
															Dialog dialog,
															int what) {
														dialog.dismiss();
														// The file name comes from the installed
														// versionName, not the new version's, so the
														// download goes to the path derived from the current
														// version.
														downloadAPK(
																version
																		.getDownloadUrl(),
																info.versionName);
													}
												}).setNegativeButton("取消",
												new PayAlertDialog.OnPayDialogListener() {
													@Override
													public void onClick(
															Dialog dialog,
															int what) {
														dialog.dismiss();
													}
												}).create();
								dialog.setCancelable(false);
								dialog.show();
							} else {
								Toast.makeText(SettingActivity.this, "已是最新版本",
										Toast.LENGTH_SHORT).show();
							}
						} else if ("-1".equals(JsonParse.getStatus(response)
								.get(0))) {
							dialog();
						} else {
							// Any status other than "1" or "-1" is also reported as already up to
							// date.
							Toast.makeText(SettingActivity.this, "已是最新版本",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	private void downloadAPK(String path, String apkname) {
		final ProgressDialog dialog = new ProgressDialog(this);
		File file = new File(Utility.getAPKPath(apkname));
		// Any file left at the target path is removed first, so the download starts from nothing.
		if (file.exists()) {
			file.delete();
		}
		dialog.setTitle("正在下载");
		dialog.show();
		// The dialog is not cancelable, so it stays up until the download succeeds or fails.
		dialog.setCancelable(false);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.download(path, Utility.getAPKPath(apkname),
				new RequestCallBack<File>() {
					@Override
					public void onSuccess(ResponseInfo<File> arg0) {
						Log.i("sumu",
								"APK文件位置----------->"
										+ arg0.result.getAbsolutePath());
						dialog.dismiss();
						installApk(arg0.result.getAbsolutePath());
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Log.i("sumu", "APK文件下载失败----------->");
						Toast.makeText(SettingActivity.this, "下载失败",
								Toast.LENGTH_SHORT).show();
						dialog.dismiss();
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						super.onLoading(total, current, isUploading);
						if (!isUploading) {
							// The message shows the percentage of bytes received: 512 of 2048
							// gives 0.25 * 100, shown as "25%". With total 0 the float division
							// gives NaN or infinity, which the int cast turns into 0 or
							// Integer.MAX_VALUE.
							dialog.setMessage((int) (((float) current / total) * 100)
									+ "%");
						}
					}
				});
	}

	private void installApk(String saveFileName) {
		File apkfile = new File(saveFileName);
		// A missing file ends the install silently.
		if (!apkfile.exists()) {
			return;
		} else if (!hasInstalledSignature(apkfile.getAbsolutePath())) {
			apkfile.delete();
			Toast.makeText(SettingActivity.this, "下载失败",
					Toast.LENGTH_SHORT).show();
			return;
		} else {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
					"application/vnd.android.package-archive");
			startActivity(i);
			// The process is ended right after the installer is launched.
			System.exit(1);
		}
	}

	/**
	 * Returns true only when all of these hold: the archive parses, carries at least one
	 * signature, declares this app's package name, and has a signature array equal to the
	 * installed one element by element in the same order. An installed package that cannot be
	 * found also gives false.
	 */
	private boolean hasInstalledSignature(String apkPath) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apkPath,
				PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null
				|| archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			return installed.signatures != null
					&& Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
