/*
 * Polls camera frames for a QR code and turns a valid code into a fuel order. onResume starts a
 * loop on the main-thread Handler that takes a frame from CameraFrames, decodes it with ZXing and,
 * for new text, calls handleDecode; onPause removes the loop. handleDecode parses the text as
 * Qrcode JSON and checks its station, then orders with the code's staff id or first asks the
 * server for an online attendant. order either creates a new order or updates the reservation,
 * depending on which Intent extra was given, and opens OilBillActivity with the returned GasOrder;
 * ScanHandler routes every server reply.
 */
package com.weltelor.chenaxiu.qrcode;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.weltelor.chenaxiu.R;
import com.weltelor.chenaxiu.activity.OilBillActivity;
import com.weltelor.chenaxiu.base.BaseActivity;
import com.weltelor.chenaxiu.model.GasOrder;
import com.weltelor.chenaxiu.model.GasStation;
import com.weltelor.chenaxiu.model.Qrcode;
import com.weltelor.chenaxiu.utils.AsyncHttpClientHelper;
import com.weltelor.chenaxiu.utils.JsonParse;
import com.weltelor.chenaxiu.utils.ResponseHandler;
import com.weltelor.chenaxiu.utils.URLs;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

import device.camera.CameraFrames;

/**
 * 扫描加油站二维码
 * 
 * 二维码内容为 Qrcode 的 JSON：{"staffId":加油员ID,"stationId":加油站ID}
 * 带 "gasStation" 进入：扫码后创建加油订单；
 * 带 "gasOrder"（预约订单）进入：扫码后更新该预约订单。
 * 两种情况都转到 OilBillActivity 付款。
 */
@ContentView(R.layout.activity_qrcode_layout)
public class CaptureActivity extends BaseActivity {

	/** 两帧之间的间隔(ms) */
	private static final long FRAME_INTERVAL = 300;

	@ViewInject(R.id.left_image)
	private ImageView left_image;
	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.qrcode_content)
	private TextView qrcode_content;

	/**
	 * Filled from the launching Intent; whenever gasStation is non-null the create-order path is
	 * taken everywhere below, otherwise gasOrder is used.
	 */
	private GasStation gasStation;
	private GasOrder gasOrder;

	/**
	 * Created while the activity is constructed on the main thread, so every posted decode step
	 * and Toast runs on the main thread.
	 */
	private final Handler handler = new Handler();
	/**
	 * One reader reused for every frame; decode resets it after each attempt so no state carries
	 * over.
	 */
	private final QRCodeReader reader = new QRCodeReader();
	/** 正在取帧解码 */
	private boolean scanning = true;
	/** 上一次解出的内容，同一个无效的码只提示一次 */
	private String lastText;

	/**
	 * A single Runnable instance so the same object can be posted and later removed by identity in
	 * onPause.
	 */
	private final Runnable decodeFrame = new Runnable() {

		@Override
		public void run() {
			decodeFrame();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title.setText("扫一扫");
		left_image.setVisibility(View.VISIBLE);
		gasStation = (GasStation) getIntent().getSerializableExtra("gasStation");
		gasOrder = (GasOrder) getIntent().getSerializableExtra("gasOrder");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restarts polling on every resume; scanning is never set back to true, so after a code
		// was accepted the loop returns at once.
		handler.post(decodeFrame);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Drops pending frame ticks so nothing decodes in the background; server requests already
		// sent are not cancelled by this.
		handler.removeCallbacks(decodeFrame);
	}

	@OnClick(R.id.left_image)
	public void back(View view) {
		finish();
	}

	/**
	 * 取一帧并解码，没有结果则等下一帧
	 */
	private void decodeFrame() {
		// Once a code has been accepted the loop ends here without re-posting itself.
		if (!scanning) {
			return;
		}
		String text = decode(CameraFrames.nextFrame());
		// lastText survives frames with no code, so holding code A, moving away and pointing back
		// at A does not run handleDecode again; only a different text does.
		if (text == null || text.equals(lastText)) {
			handler.postDelayed(decodeFrame, FRAME_INTERVAL);
			return;
		}
		lastText = text;
		// No re-post here: handleDecode decides whether scanning continues.
		handleDecode(text);
	}

	private String decode(CameraFrames.Frame frame) {
		// No frame yet counts as no result, so the caller simply waits for the next tick.
		if (frame == null) {
			return null;
		}
		// The crop is the whole frame, offset 0,0 with full width and height, with no horizontal
		// flip; the source reads the leading luminance bytes of the YUV data.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(frame.data, frame.width, frame.height,
				0, 0, frame.width, frame.height, false);
		try {
			// HybridBinarizer turns luminance into black and white; any ReaderException, such as
			// no code found or a bad checksum, means this frame has no result.
			return reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (ReaderException e) {
			return null;
		} finally {
			// Runs on both success and failure so the next frame starts with a fresh reader.
			reader.reset();
		}
	}

	/**
	 * 处理扫描结果
	 */
	private void handleDecode(String text) {
		Log.i("sumu", "二维码------>" + text);
		Qrcode qrcode;
		try {
			// Malformed JSON becomes null and is treated as an invalid code below.
			qrcode = JSON.parseObject(text, Qrcode.class);
		} catch (JSONException e) {
			qrcode = null;
		}
		// The expected station comes from the gasStation extra when present, otherwise from the
		// reservation order.
		int stationId = gasStation != null ? gasStation.getStationId() : gasOrder.getGasStationId();
		// A code is usable if it carries a positive staffId or a positive stationId; a code with
		// both at 0 shows the invalid-code Toast and scanning resumes after one interval.
		if (qrcode == null || (qrcode.getStaffId() <= 0 && qrcode.getStationId() <= 0)) {
			Toast.makeText(this, "无效的二维码", Toast.LENGTH_SHORT).show();
			handler.postDelayed(decodeFrame, FRAME_INTERVAL);
			return;
		}
		// 码中带了加油站的，必须是所选的加油站
		if (qrcode.getStationId() > 0 && qrcode.getStationId() != stationId) {
			// Example: chosen station 5 and code station 7 is refused; a code with stationId 0
			// skips this check entirely.
			Toast.makeText(this, "该二维码不属于此加油站", Toast.LENGTH_SHORT).show();
			handler.postDelayed(decodeFrame, FRAME_INTERVAL);
			return;
		}
		// Ends the frame loop before any request, so a second scan cannot start a second order
		// while this one is pending.
		scanning = false;
		qrcode_content.setText("扫描成功，正在处理...");
		// A staff id in the code wins; otherwise the server picks an online attendant before
		// ordering.
		if (qrcode.getStaffId() > 0) {
			order(stationId, qrcode.getStaffId());
		} else {
			// 加油站的码没有指定加油员，取在线的加油员
			getOnlineGasStaffId(stationId);
		}
	}

	/**
	 * 获取加油站在线的加油员
	 */
	private void getOnlineGasStaffId(final int stationId) {
		// The loading dialog shown here is closed by ResponseHandler.onFinish when the request
		// ends.
		showLoadingDialog(false);
		RequestParams params = new RequestParams();
		// Credentials are read from spUtils on each call; missing values are sent as empty
		// strings.
		params.put("uuid", (String) spUtils.get("uuid", ""));
		params.put("customerId", (String) spUtils.get("user_id", ""));
		params.put("gasStationId", stationId + "");
		AsyncHttpClientHelper.post(URLs.getOnlineStaffId, params, new ScanHandler() {

			@Override
			void onSucceed(String response) {
				int staffId;
				try {
					// content is expected to be the bare staff id; empty or non-numeric text
					// becomes 0, for example an empty content gives 0 and leads to the
					// no-attendant message.
					staffId = Integer.parseInt(JsonParse.getContent(response).trim());
				} catch (NumberFormatException e) {
					staffId = 0;
				}
				if (staffId > 0) {
					order(stationId, staffId);
				} else {
					Toast.makeText(CaptureActivity.this, "该加油站暂无在线加油员", Toast.LENGTH_SHORT).show();
					// Closes the page instead of resuming the scan, because scanning is already
					// false and the loop cannot restart.
					finish();
				}
			}
		});
	}

	/**
	 * 带 gasStation 时创建加油订单；预约订单则记下加油员，订单转为加油中。订单返回后去付款
	 */
	private void order(int stationId, int staffId) {
		showLoadingDialog(false);
		RequestParams params = new RequestParams();
		params.put("uuid", (String) spUtils.get("uuid", ""));
		params.put("customerId", (String) spUtils.get("user_id", ""));
		params.put("gasStaffId", staffId + "");
		String url;
		// Create path sends the station id to the create endpoint; the reservation path sends the
		// existing orderId to the update endpoint instead.
		if (gasStation != null) {
			params.put("gasStationId", stationId + "");
			url = URLs.CREATE_GAS_ORDER;
		} else {
			params.put("orderId", gasOrder.getOrderId() + "");
			url = URLs.UPDATE_RESERVATION_ORDER;
		}
		AsyncHttpClientHelper.post(url, params, new ScanHandler() {

			@Override
			void onSucceed(String response) {
				Intent intent = new Intent(CaptureActivity.this, OilBillActivity.class);
				// The reply's content becomes the GasOrder handed on; getObject returns null when
				// content is missing, in which case the extra is null.
				intent.putExtra("gasOrder", JsonParse.getObject(response, GasOrder.class));
				startActivity(intent);
				// Finishing here means going back from the bill does not return to the scanner.
				finish();
			}
		});
	}

	/**
	 * status 为 1 时交给 onSucceed；出错时提示并关闭扫码页
	 */
	private abstract class ScanHandler extends ResponseHandler {

		/**
		 * Passes this activity as context so ResponseHandler's Toast and loading-dialog dismissal
		 * act on this page.
		 */
		ScanHandler() {
			super(CaptureActivity.this);
		}

		abstract void onSucceed(String response);

		@Override
		public void onSuccess(String response) {
			Log.i("sumu", "扫码------>" + response);
			// getStatus returns status then message; only the exact string 1 counts as success.
			String status = JsonParse.getStatus(response).get(0);
			if ("1".equals(status)) {
				onSucceed(response);
			} else if ("-1".equals(status)) {
				// Status -1 opens BaseActivity's dialog and leaves the page open; what that dialog
				// shows is defined there.
				dialog();
			} else {
				// Any other status shows the server's message and closes the scanner, since
				// scanning cannot resume.
				Toast.makeText(CaptureActivity.this, JsonParse.getStatus(response).get(1), Toast.LENGTH_SHORT).show();
				finish();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			// The superclass shows the server-error Toast; closing afterwards is needed because
			// scanning was already stopped.
			super.onFailure(statusCode, headers, responseBody, error);
			finish();
		}
	}
}
