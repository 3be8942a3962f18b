/*
 * Tests the fuel flow: the station list with distance, discount and balance, the map with markers
 * and cards, scanning a station's QR code to create and pay an order, fuel records and cancelled
 * orders, and fuel reservations. The camera is fed by writing a QR image to a temp file and naming
 * it in CameraFrames.IMAGE_PROPERTY. The location likewise comes from two system properties, and
 * clearSettings clears all three after each test so none inherits another's image or position.
 * Orders are checked on the server through order, which always reads order 6, the one the flow
 * makes.
 */
package com.weltelor.chenaxiu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.weltelor.chenaxiu.activity.AppointmentGasOrderListActivity;
import com.weltelor.chenaxiu.activity.GasOrderCancleActivity;
import com.weltelor.chenaxiu.activity.GasRecordActivity;
import com.weltelor.chenaxiu.activity.MainActivity;
import com.weltelor.chenaxiu.activity.NavigationActivity;
import com.weltelor.chenaxiu.activity.OilBillActivity;
import com.weltelor.chenaxiu.activity.OilListActivity;
import com.weltelor.chenaxiu.activity.OilMapActivity;
import com.weltelor.chenaxiu.adapter.OilAdapter;
import com.weltelor.chenaxiu.base.BaseFragmentActivity;
import com.weltelor.chenaxiu.fragment.GasRecordFragment;
import com.weltelor.chenaxiu.model.GasStation;
import com.weltelor.chenaxiu.qrcode.CaptureActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import javax.imageio.ImageIO;

import device.camera.CameraFrames;

/** The fuel flow from the home screen's fuel button: stations, map, scan to pay, records, reservations. */
public class FuelTest extends AppTest {

	@After
	public void clearSettings() {
		// Clears the camera image and fixed location so the next test starts with neither.
		System.clearProperty(CameraFrames.IMAGE_PROPERTY);
		System.clearProperty("location.latitude");
		System.clearProperty("location.longitude");
	}

	@Test
	public void stationsNearestFirstWithDistanceDiscountAndBalance() throws Exception {
		System.setProperty("location.latitude", "31.26"); // by the Shell station
		System.setProperty("location.longitude", "121.47");
		final OilListActivity list = fuel();
		waitFor("the balance", () -> list.findViewById(R.id.balance).getVisibility() == View.VISIBLE);
		assertEquals("您的加油余额为：12.5升", text(list, R.id.balance));
		List<View> rows = rows(list.findViewById(R.id.listview_oil));
		// Rows must come in rising distance; a station without discount shows that, the others
		// their rate with an arrow.
		String[] shown = { "壳牌闸北加油站 距离0.79km 暂无优惠", "中石化人民广场加油站 距离2.88km 88折>", "中石油静安加油站 距离3.68km 92折>" };
		for (int i = 0; i < shown.length; i++) {
			assertEquals(shown[i], text(rows.get(i), R.id.txt_oil_name) + " " + text(rows.get(i), R.id.txt_oil_distance)
					+ " " + text(rows.get(i), R.id.txt_oil_discount));
		}
		// Four stations plus one header item in the adapter, while rows() returns only the visible
		// ViewGroup children.
		assertEquals(4 + 1, ((ListView) list.findViewById(R.id.listview_oil)).getAdapter().getCount()); // + header
		rows.get(0).findViewById(R.id.layout_oil_navigate).performClick();
		// Navigation passes the station's latitude as the double extra toLat, matched within 1e-9.
		assertEquals(31.26637, shadowOf(list).getNextStartedActivity().getDoubleExtra("toLat", 0), 1e-9);
	}

	@Test
	public void mapShowsOneMarkerPerStationAndCards() throws Exception {
		OilListActivity list = fuel();
		// The submit button switches from the list to the map.
		click(list, R.id.submit_bt);
		final OilMapActivity map = follow(list, OilMapActivity.class);
		// One marker per station, four in all.
		assertEquals(4, markers(map.findViewById(R.id.oil_mapview)).size());
		View card = rows(map.findViewById(R.id.viewpager_oil)).get(0);
		card.findViewById(R.id.txt_oil_right_now).performClick();
		// Tapping the card's reserve link shows a popup window instead of leaving the map.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		card.findViewById(R.id.layout_oil_navigate).performClick();
		assertEquals("加油站地址", text(follow(map, NavigationActivity.class), R.id.title));
		card.performClick();
		// Tapping the card itself starts the scanner, which follow then checks is CaptureActivity.
		waitFor("the scanner", () -> shadowOf(map).peekNextStartedActivity() != null);
		follow(map, CaptureActivity.class);
	}

	/**
	 * Native graphics make the layout measure real sizes, which the positions checked below rely
	 * on.
	 */
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Test
	public void scanCreatesOrderAndOpensBillLeftUnpaid() throws Exception {
		OilListActivity list = fuel();
		// The code names staff 1 at station 1, the first row here, whose name the bill then shows.
		CaptureActivity scan = scan(list, rows(list.findViewById(R.id.listview_oil)).get(0), "{\"staffId\":1,\"stationId\":1}");
		final OilBillActivity bill = follow(scan, OilBillActivity.class);
		// Scanning creates order 6 in state 0 with the scanned staff id.
		assertEquals(0, order("orderState"));
		assertEquals(1, order("gasStaffId"));
		assertEquals("中石化人民广场加油站", text(bill, R.id.txt_gasstation_name));
		waitFor("the fuel types", () -> ((ListView) bill.findViewById(R.id.oil_listview)).getAdapter() != null);
		type(bill, R.id.oil_total_amount, "200");
		// on the 320x470 window: room for every fuel type, and the rest scrolls into view above 确认支付
		ListView types = (ListView) bill.findViewById(R.id.oil_listview);
		// All three fuel types are laid out as children at once.
		assertEquals(3, types.getChildCount());
		((View) types.getParent().getParent()).scrollTo(0, 1000);
		View sure = bill.findViewById(R.id.oil_bill_sure);
		// bottom(sure) minus its height is the top of the pay button, so the deduction line must
		// end at or above it.
		assertTrue(bottom(bill.findViewById(R.id.txt_deduction)) <= bottom(sure) - sure.getHeight());
		assertTrue(bottom(sure) <= bill.getWindow().getDecorView().getHeight());
		// 200 entered at this station gives 200 × 0.88 = 176, the 88 percent rate its list row
		// shows.
		assertEquals("176.00元", text(bill, R.id.txt_gasstation_actual_count));
		click(bill, R.id.oil_bill_sure);
		popup().findViewById(R.id.select_pay_sure).performClick();
		// The payment is not completed, so the order stays in state 0.
		waitFor("the payment answer", () -> "支付未完成".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, order("orderState"));
	}

	@Test
	public void scanRefusedWithUnpaidOrderThenFuelBalancePaysIt() throws Exception {
		// An unpaid order for the seeded customer exists before the list opens, so the list finds
		// it.
		post("gasStation/createOrder", "gasStationId=2&gasStaffId=3");
		final OilListActivity list = fuel();
		waitFor("the unpaid notice", () -> list.findViewById(R.id.appointment_num).getVisibility() == View.VISIBLE);
		// The latest dialog before the tap is kept so the wait can tell a new dialog from it.
		final Dialog first = ShadowDialog.getLatestDialog();
		rows(list.findViewById(R.id.listview_oil)).get(0).performClick();
		// The refusal is a new dialog that has a dialog_content view.
		waitFor("the refusal", () -> ShadowDialog.getLatestDialog() != first
				&& ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content) != null);
		Dialog refusal = ShadowDialog.getLatestDialog();
		assertEquals("您存在未支付的加油订单，请先完成支付,或联系加油员取消订单。", text(refusal.getWindow().getDecorView(), R.id.dialog_content));
		// No scanner is started while an order is unpaid.
		assertNull(shadowOf(list).peekNextStartedActivity());
		// The positive button leads to the fuel records.
		refusal.findViewById(R.id.positiveButton).performClick();
		final GasRecordActivity records = follow(list, GasRecordActivity.class);
		waitFor("the records", () -> tab(records, 1).getAdapter() != null);
		// Row 0 of the all tab is the unpaid order; its pay button opens the bill.
		tab(records, 1).getAdapter().getView(0, null, null).findViewById(R.id.oil_record_pay).performClick();
		final OilBillActivity bill = follow(records, OilBillActivity.class);
		waitFor("the balance and fuel types", () -> bill.findViewById(R.id.checkbox_use_gas_balance).isEnabled()
				&& ((ListView) bill.findViewById(R.id.oil_listview)).getAdapter() != null);
		type(bill, R.id.oil_total_amount, "50");
		// With 50 entered and the fuel balance used, nothing is left to pay in money.
		click(bill, R.id.checkbox_use_gas_balance);
		assertEquals("0.00元", text(bill, R.id.txt_gasstation_actual_count));
		click(bill, R.id.oil_bill_sure);
		waitFor("the payment", () -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, order("orderState"));
		// toPlainString keeps the scale, so the balance must be exactly 5.70, not 5.7.
		assertEquals("5.70", server.get("accounts", 1).getBigDecimal("gasBalance").toPlainString());
	}

	@Test
	public void scannerRefusesOtherStationsCodeAndFindsStaffForStationCode() throws Exception {
		OilListActivity list = fuel();
		// A code for station 2 scanned at station 1 is refused with a toast, and no order 6 is
		// made.
		final CaptureActivity scan = scan(list, rows(list.findViewById(R.id.listview_oil)).get(0), "{\"staffId\":3,\"stationId\":2}");
		assertEquals("该二维码不属于此加油站", ShadowToast.getTextOfLatestToast());
		assertNull(server.gasOrder(6));
		// The still-open scanner then sees a code with only a station id, and the order gets staff
		// 1.
		cameraSees("{\"stationId\":1}");
		waitFor("the bill", () -> shadowOf(scan).peekNextStartedActivity() != null);
		assertEquals(1, order("gasStaffId")); // the station's online attendant
	}

	@Test
	public void recordsListOrdersAndCancelledOnes() throws Exception {
		logIn();
		final GasRecordActivity records = open(GasRecordActivity.class);
		waitFor("the records", () -> tab(records, 1).getAdapter() != null);
		// Tab 1 (all) lists four orders once loaded.
		assertEquals(4, tab(records, 1).getAdapter().getCount());
		assertEquals("状态：已支付", text(tab(records, 2).getAdapter().getView(0, null, null), R.id.txt_oil_order_state));
		assertEquals("状态：已开票", text(tab(records, 3).getAdapter().getView(0, null, null), R.id.txt_oil_order_state));
		// The submit button opens the cancelled orders.
		click(records, R.id.submit_bt);
		final ListView cancelled = (ListView) follow(records, GasOrderCancleActivity.class).findViewById(R.id.listview_record_cancel);
		// Exactly one cancelled order is shown.
		waitFor("the cancelled orders", () -> rows(cancelled).size() == 1);
		assertEquals("状态：已取消", text(rows(cancelled).get(0), R.id.txt_oil_order_state));
		assertTrue(text(rows(cancelled).get(0), R.id.txt_order_id).contains("G201500000003"));
	}

	@Test
	public void reservationForPickedDateAppearsAmongReservations() throws Exception {
		final OilListActivity list = fuel();
		// The first row's reserve link opens the day popup, where the day three ahead is picked.
		rows(list.findViewById(R.id.listview_oil)).get(0).findViewById(R.id.txt_oil_right_now).performClick();
		Calendar day = pickDay(popup(), 3);
		popup().findViewById(R.id.sure_for_appointment).performClick();
		waitFor("the reservations", () -> shadowOf(list).peekNextStartedActivity() != null);
		assertEquals("创建预约加油订单成功", ShadowToast.getTextOfLatestToast());
		final AppointmentGasOrderListActivity reservations = follow(list, AppointmentGasOrderListActivity.class);
		final ListView lv = (ListView) reservations.findViewById(R.id.listview_record);
		// One extra item plus three reservations.
		waitFor("the reservation list", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1 + 3);
		// The picked day formatted as yyyy-MM-dd is the prefix the reservation row must start
		// with.
		String when = "预约时间：" + new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
		int mine = 0;
		// Items 1 to 3 are checked, keeping the index of the last whose time starts with that
		// prefix; 0 means none matched.
		for (int i = 1; i < 4; i++) {
			mine = text(lv.getAdapter().getView(i, null, lv), R.id.gas_appointment_time).startsWith(when) ? i : mine;
		}
		assertTrue(mine > 0);
		// The new reservation is order 6, stored in state 2.
		assertEquals(2, order("orderState"));
		// at the station, the reservation is scanned and becomes the order being fuelled
		cameraSees("{\"staffId\":1,\"stationId\":1}");
		// The camera image is set before the tap so the scanner it opens reads that code.
		lv.performItemClick(null, mine, 0);
		final CaptureActivity scan = follow(reservations, CaptureActivity.class);
		waitFor("the bill", () -> shadowOf(scan).peekNextStartedActivity() != null);
		// Scanning turns order 6 from state 2 into state 0.
		assertEquals(0, order("orderState"));
	}

	@Test
	public void stationsWithoutUsableLocationShowNoDistanceAndTheClosedMapIsReleased() throws Exception {
		logIn();
		OilListActivity list = open(OilListActivity.class);
		// The location text gives longitude then latitude, separated by a comma.
		GasStation full = station("中石化人民广场加油站", "上海市黄浦区福州路600号", "121.47965,31.23549");
		List<GasStation> stations = Arrays.asList(full, new GasStation(), station("壳牌", "共和新路", "121.4737"), station("中石油", "延安中路", ""));
		OilAdapter rows = new OilAdapter(stations, list, (ListView) list.findViewById(R.id.listview_oil));
		// Row 1, a GasStation with nothing set, reuses row 0's view; name, address and distance
		// all become empty, so the joined text is just the two spaces.
		View row = rows.getView(1, rows.getView(0, null, null), null);
		assertEquals("  ", text(row, R.id.txt_oil_name) + " " + text(row, R.id.txt_oil_address) + " " + text(row, R.id.txt_oil_distance));
		// A location with only one number, or an empty one, shows no distance.
		assertEquals("", text(rows.getView(2, null, null), R.id.txt_oil_distance));
		assertEquals("", text(rows.getView(3, null, null), R.id.txt_oil_distance));

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OilMapActivity.class);
		// The map gets the full station and the one with an empty location.
		ActivityController<OilMapActivity> map = Robolectric.buildActivity(OilMapActivity.class,
				intent.putExtra("gasStations", new ArrayList<GasStation>(Arrays.asList(full, stations.get(3))))).setup();
		View mapview = map.get().findViewById(R.id.oil_mapview);
		// Only the station with a usable location gets a marker.
		assertEquals(1, markers(mapview).size());
		// The second card, for the empty location, shows no distance.
		assertEquals("", text(rows(map.get().findViewById(R.id.viewpager_oil)).get(1), R.id.txt_oil_distance));
		map.pause().stop().destroy();
		// Destroying the map activity removes its markers from the map view.
		assertEquals(0, markers(mapview).size());
	}

	@Test
	public void recordsLeftBeforeTheirAnswerArrivesKeepTheAppRunning() throws Exception {
		logIn();
		// Port 1 on the local machine takes no connection, so the second round's request fails.
		String[] servers = { System.getProperty("base_url"), "http://127.0.0.1:1/" }; // answers, then refuses
		// logs[i] is the tag awaited in round i.
		final String[] logs = { "sumu", "BaseFragment" };
		for (int i = 0; i < 2; i++) {
			System.setProperty("base_url", servers[i]);
			// Each round adds a new GasRecordFragment to a fresh BaseFragmentActivity and removes
			// it before its request completes.
			FragmentManager fragments = open(BaseFragmentActivity.class).getSupportFragmentManager();
			GasRecordFragment records = new GasRecordFragment();
			fragments.beginTransaction().add(records, null).commit();
			fragments.executePendingTransactions();
			// the records are left before their answer, which waits on the main looper
			fragments.beginTransaction().remove(records).commit();
			fragments.executePendingTransactions();
			final String tag = logs[i];
			// The round passes once its tag has been logged, after the removed fragment's request
			// has ended.
			waitFor("the answer", () -> !ShadowLog.getLogsForTag(tag).isEmpty());
		}
	}

	// ------------------------------------------------------------ helpers

	private OilListActivity fuel() throws Exception {
		logIn();
		MainActivity main = home();
		click(main, R.id.btn_oil);
		final OilListActivity list = follow(main, OilListActivity.class);
		// Ready once at least one station row is visible.
		waitFor("the stations", () -> rows(list.findViewById(R.id.listview_oil)).size() > 0);
		return list;
	}

	private static GasStation station(String name, String address, String location) {
		GasStation s = new GasStation();
		s.setName(name);
		s.setAddress(address);
		s.setLocation(location);
		return s;
	}

	/** The bottom of the view in its window. */
	private static int bottom(View v) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		// getLocationInWindow gives the top; adding the height gives the bottom, so top 300 and
		// height 48 give 348.
		return at[1] + v.getHeight();
	}

	/** Taps the station, points the camera at the code, and waits for the scanner's answer. */
	private CaptureActivity scan(final Activity list, View station, String code) throws Exception {
		// Tapping the station starts the scanner; the camera image is set before following it so
		// the scanner reads the code.
		station.performClick();
		waitFor("the scanner", () -> shadowOf(list).peekNextStartedActivity() != null);
		cameraSees(code);
		final CaptureActivity scan = follow(list, CaptureActivity.class);
		// The wait ends on a started activity or on any toast, covering both accepted and refused
		// codes.
		waitFor("the scan", () -> shadowOf(scan).peekNextStartedActivity() != null || ShadowToast.shownToastCount() > 0);
		return scan;
	}

	private static void cameraSees(String code) throws Exception {
		// Encodes the text as a 240 by 240 QR matrix.
		BitMatrix m = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 240, 240);
		BufferedImage image = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < 240 * 240; i++) {
			// i % 240 is x and i / 240 is y, so i = 241 is x 1, y 1; set cells are painted black,
			// the rest white.
			image.setRGB(i % 240, i / 240, m.get(i % 240, i / 240) ? 0 : 0xFFFFFF);
		}
		// The temp file is deleted when the JVM exits; its path goes into the property the camera
		// reads.
		File file = File.createTempFile("station", ".png");
		file.deleteOnExit();
		ImageIO.write(image, "png", file);
		System.setProperty(CameraFrames.IMAGE_PROPERTY, file.getPath());
	}

	/** A call of the seeded customer straight to the server. */
	private void post(String action, String form) throws Exception {
		// Goes straight to the test server's port, not through the app.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/" + action).openConnection();
		c.setDoOutput(true);
		// The seeded customer's uuid and id are prefixed to the given form fields.
		c.getOutputStream().write(("uuid=seed-uuid-0001&customerId=1&" + form).getBytes("UTF-8"));
		// The call succeeds only if the JSON answer contains status "1".
		assertTrue(new String(c.getInputStream().readAllBytes(), "UTF-8").contains("\"status\":\"1\""));
	}

	/** A value of the order the flow makes (the seed holds 5). */
	private int order(String key) {
		// Order 6 is the first one made after the five seeded, so every flow here reads that id.
		return server.gasOrder(6).getIntValue(key);
	}

	/** The list of tab 1 (all), 2 (paid) or 3 (invoiced) of the fuel records. */
	private static ListView tab(GasRecordActivity records, int i) throws Exception {
		// Fields listview1 to listview3 are private and read by reflection on their names.
		java.lang.reflect.Field f = GasRecordActivity.class.getDeclaredField("listview" + i);
		f.setAccessible(true);
		return (ListView) f.get(records);
	}

	/** The shown items of a list or pager (headers are plain views). */
	private static List<View> rows(View parent) {
		List<View> rows = new ArrayList<View>();
		for (int i = 0; i < ((ViewGroup) parent).getChildCount(); i++) {
			View row = ((ViewGroup) parent).getChildAt(i);
			// Only visible ViewGroup children count, so plain header views and hidden children are
			// skipped and index 0 is the first shown row.
			if (row instanceof ViewGroup && row.getVisibility() == View.VISIBLE) {
				rows.add(row);
			}
		}
		return rows;
	}
}
