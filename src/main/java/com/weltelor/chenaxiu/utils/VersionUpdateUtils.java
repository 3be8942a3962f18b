/*
 * Checks the server for a newer build, asks the user through a dialog, downloads the package file
 * on a background thread and hands it to the system installer. getVersionMessage drives the flow:
 * it refreshes the shared static state through getInstance and posts the installed versionCode. On
 * status "1" it compares the latest code the server returns with the installed one. Confirming a
 * dialog calls downloadApk, whose Runnable streams the file to tmpFile and reports progress,
 * completion or failure to mHandler. mHandler updates mProgress and, on completion, installs the
 * file only if isSameApp accepts it. All state is static, so each call overwrites what the
 * previous caller set.
 */
package com.weltelor.chenaxiu.utils;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.weltelor.chenaxiu.base.BaseActivity;
import com.weltelor.chenaxiu.model.Version;
import com.weltelor.chenaxiu.widget.PayAlertDialog;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Arrays;

public class VersionUpdateUtils {
	/**
	 * Written by the download thread and read by mHandler when it builds the progress text.
	 */
	public static int progress;

	/**
	 * Message codes the download thread posts to mHandler.
	 */
	private static final int DOWN_UPDATE = 1;
	private static final int DOWN_OVER = 2;
	private static final int DOWN_FAILED = 3;
	/**
	 * Holds the last Version parsed from a status "1" response; null before the first one.
	 */
	public static Version version;
	public static PackageManager manager;
	public static PackageInfo info;
	static CallBack mcallback;
	/**
	 * Set to true when the user cancels the optional dialog or the server reports no newer build;
	 * nothing here resets it.
	 */
	public static boolean isMustUpdate;
	// 非强制更新时是否弹出提示
	public static boolean misDialog;
	private static VersionUpdateUtils updateUtils;

	private VersionUpdateUtils() {
	}

	/**
	 * Builds the singleton only once, but reassigns context, misDialog, manager, mProgress and
	 * info on every call, so the latest caller's activity owns the dialogs and toasts. If the
	 * package lookup fails, info keeps its earlier value, which is null on the first call.
	 */
	public static VersionUpdateUtils getInstance(BaseActivity c, boolean isDialog) {
		if (updateUtils == null) {
			updateUtils = new VersionUpdateUtils();
		}
		context = c;
		misDialog = isDialog;
		manager = context.getPackageManager();
		mProgress = new ProgressDialog(context);
		try {
			info = manager.getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		return updateUtils;
	}

	public static void setCallback(CallBack callback) {
		mcallback = callback;
	}

	// 请求服务器获取版本信息
	public static void getVersionMessage(BaseActivity c, boolean isDialog) {
		// Must run first, because the request reads info and the response handlers use context and
		// misDialog.
		getInstance(c, isDialog);
		
		RequestParams params=new RequestParams();
		params.put("appType", "1");
		params.put("currentVersion", info.versionCode+"");
	AsyncHttpClientHelper.post(URLs.GET_APP_DOWNLOAD_URL, params, new ResponseHandler(context) {

			@Override
			public void onSuccess(String response) {
				Log.i("sumu", "版本信息---->"+response);
				// Status "1" parses the body as a Version, "-1" calls context.dialog(), and any
				// other status does nothing. With force 0 and misDialog false, or with any force
				// other than 0 or 1, a newer build shows no dialog and no callback. For example,
				// installed 12 against latest 13 with force 0 and no dialog flag leaves the app
				// running silently. A latest of 12 against installed 12 runs the callback instead.
				if ("1".equals(JsonParse.getStatus(response).get(0))) {
					version = JsonParse.getObject(response, Version.class);
					if (version.getLatest() > info.versionCode) {
						if (version.getForce() == 1) {
							PayAlertDialog dialog = new PayAlertDialog.Builder(context)
									.setTitle("版本通知")
									.setContent("发现最新版本，需要前往更新！")
									.setPositiveButton("确定",
											new PayAlertDialog.OnPayDialogListener() {

												@Override
												public void onClick(
														Dialog dialog, int what) {
													dialog.dismiss();
													downloadApk();
												}
											})
									.setNegativeButton("退出",
											new PayAlertDialog.OnPayDialogListener() {

												@Override
												public void onClick(
														Dialog dialog, int what) {
													dialog.dismiss();
													// Ends the whole process, so refusing a forced
													// update leaves no way into the app.
													System.exit(0);
												}
											}).create();
							// Returning true consumes every key, and Back exits the process; with
							// setCancelable(false), only the two buttons can close this dialog.
							dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                        @Override
                                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                                System.exit(0);
                                            }
                                            return true;
                                        }
                                    });
							dialog.setCancelable(false);
							dialog.show();
						} else if (version.getForce() == 0 && misDialog) {
							PayAlertDialog dialog = new PayAlertDialog.Builder(context)
									.setTitle("版本通知")
									.setContent("发现最新版本，需要前往更新！")
									.setPositiveButton("确定",
											new PayAlertDialog.OnPayDialogListener() {

												@Override
												public void onClick(
														Dialog dialog, int what) {
													dialog.dismiss();
													downloadApk();
												}
											})
									.setNegativeButton("取消",
											new PayAlertDialog.OnPayDialogListener() {

												@Override
												public void onClick(
														Dialog dialog, int what) {
													dialog.dismiss();
													if (mcallback != null) {
														mcallback.callback();
													}
													isMustUpdate = true;
												}
											}).create();
							dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                        @Override
                                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                                // Back finishes the calling activity without running
                                                // mcallback or setting isMustUpdate.
                                                context.finish();
                                            }
                                            return true;
                                        }
                                    });
							dialog.setCancelable(false);
							dialog.show();
						}
					} else {
						if (mcallback != null) {
							mcallback.callback();
						}
						isMustUpdate = true;
					}
				} else if ("-1".equals(JsonParse.getStatus(response).get(0))) {
					context.dialog();
				}
			}

		});
	}

	/**
	 * Returns the shared static field, so every instance sees the last parsed result.
	 */
	public Version getVersion() {
		return version;
	}

	// 安装app
	private static void installApk() {
		// A file that is missing or fails isSameApp is not installed, and no message is shown.
		if (tmpFile.exists() && isSameApp(tmpFile)) {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.setDataAndType(Uri.parse("file://" + tmpFile.toString()),
					"application/vnd.android.package-archive");
			context.startActivity(i);
			// Ends the current process right after starting the installer activity.
			System.exit(1);
		}

	}

	// 校验安装包与当前应用的包名及签名一致
	private static boolean isSameApp(File apk) {
		PackageManager pm = context.getPackageManager();
		// Reads the package name and signatures from the downloaded file; a file that cannot be
		// parsed gives null and is rejected.
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
		if (archive == null || !context.getPackageName().equals(archive.packageName)) {
			return false;
		}
		if (archive.signatures == null) {
			return true;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			// Arrays.equals compares element by element in order, so the same certificates in a
			// different order count as different.
			return Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static File tmpFile;
	private static ProgressDialog mProgress;
	public static BaseActivity context;

	// 下载apk
	public static void downloadApk() {
		// This non-cancellable dialog stays up until mHandler receives DOWN_OVER or DOWN_FAILED.
		mProgress.show();
		mProgress.setCancelable(false);
		tmpFile = new File(Utility.getAPKPath(info.versionName));
		if (tmpFile.exists()) {
			tmpFile.delete();
		}
		Thread downLoadThread = new Thread(mdownApkRunnable);
		downLoadThread.start();
	}

	public static String apkFileSize;
	public static String tmpFileSize;

	public static Runnable mdownApkRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				FileOutputStream fos = new FileOutputStream(tmpFile);
				URL url = new URL(AsyncHttpClientHelper.local(version.getDownloadUrl()));
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.connect();
				// getContentLength returns -1 when the server sends no length; progress then stays
				// 0 for the whole download.
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();

				DecimalFormat df = new DecimalFormat("0.00");
				// Converts bytes to megabytes with two decimals: 5,242,880 bytes gives 5.00MB.
				apkFileSize = df.format((float) length / 1024 / 1024) + "MB";

				int count = 0;
				byte[] buf = new byte[1024];

				while (true) {
					int numread = is.read(buf);
					if (numread == -1) {
						mHandler.sendEmptyMessage(DOWN_OVER);
						fos.close();
						is.close();
						return;
					}
					count += numread;
					tmpFileSize = df.format((float) count / 1024 / 1024) + "MB";
					// Example: 1,048,576 of 4,194,304 bytes gives 0.25 × 100 = 25. The float cast
					// keeps the fraction, which int division would drop to 0.
					progress = length > 0 ? (int) (((float) count / length) * 100) : 0;
					// Posts one message per read of up to 1024 bytes, so a 5 MB file sends about
					// 5,120 updates.
					mHandler.sendEmptyMessage(DOWN_UPDATE);
					fos.write(buf, 0, numread);
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
				// A failure while opening, connecting or reading posts DOWN_FAILED, which closes
				// the dialog and shows a toast.
				mHandler.sendEmptyMessage(DOWN_FAILED);
			} catch (IOException e) {
				Log.e("IOException", e.getMessage());
				e.printStackTrace();
				mHandler.sendEmptyMessage(DOWN_FAILED);
			}
		}
	};

	/**
	 * The no-argument Handler constructor binds to the Looper of the thread that initializes this
	 * class. The download thread only posts codes here, so the dialog and toast work runs on that
	 * Looper's thread.
	 */
	private static Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_UPDATE:
				mProgress.setMessage("正在下载" + progress + "%   文件大小：" + apkFileSize);
				break;
			case DOWN_OVER:
				mProgress.dismiss();
				// The dialog is dismissed before installApk, because installApk may end the
				// process.
				installApk();
				break;
			case DOWN_FAILED:
				mProgress.dismiss();
				Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Called after the user cancels an optional update, or when no newer build exists. It is
	 * stored statically, so the last callback set wins.
	 */
	public interface CallBack {
		void callback();
	}
}
