/*
 * Follows a repair request from the home screen's repair button through publishing to the
 * nearby-shop list, shop detail, chat, navigation, reservation and order creation. It checks what
 * the fake `server` stores for the trouble, order and customer location. Several tests change the
 * device location or the backend address through system properties and clear them in finally. The
 * `home` field lets a later step resume the request screen that `nearestShop` opened.
 */
package com.weltelor.chenaxiu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;
import com.weltelor.chenaxiu.activity.*;
import com.weltelor.chenaxiu.model.Factory;
import com.weltelor.chenaxiu.model.Order;
import com.weltelor.chenaxiu.service.GpsService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** The repair request from the home screen's repair button to a shop and an order. */
public class RepairRequestTest extends AppTest {

	private HomeActivity home;

	/** The nearest shop's detail, loaded. */
	private DetailActivity nearestShop() throws Exception {
		// Keeps the request screen in `home` so `repairCreatesOrderOpensPayAndSendsLocation` can
		// resume it after the order is made. Position 1 skips the list header.
		FactoryListActivity list = publish(home = repairRequest());
		((ListView) list.findViewById(R.id.listview_factory)).performItemClick(null, 1, 0);
		final DetailActivity detail = follow(list, DetailActivity.class);
		// The review count fills in last, so a non-empty count means the detail has finished
		// loading.
		waitFor("the ratings", () -> text(detail, R.id.txt_evaluate_num).length() > 0);
		return detail;
	}

	@Test
	public void publishListsNearbyShopsNearestFirst() throws Exception {
		logIn();
		FactoryListActivity list = publish(repairRequest());
		String[] names = { "黄浦快修汽车服务中心", "静安汽车养护美容店", "徐汇轮胎保养专营店", "长宁钣喷修理厂", "闵行汽修服务站" };
		String[] km = { "0.50", "1.50", "3.00", "5.00", "8.00" };
		// One header row plus the five seeded shops.
		assertEquals(1 + 5, ((ListView) list.findViewById(R.id.listview_factory)).getCount());
		// Shops are listed nearest first, from 0.50 km to 8.00 km, with each distance shown to two
		// decimals.
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], text(shop(list, R.id.listview_factory, i), R.id.txt_factory_name));
			assertEquals(km[i], text(shop(list, R.id.listview_factory, i), R.id.txt_factory_distance));
		}
		JSONObject trouble = server.get("troubles", list.getIntent().getIntExtra("trouble_id", 0));
		// The stored location is longitude first, then latitude.
		assertEquals("121.4737,31.2304", trouble.getString("location"));
		assertEquals(0, trouble.getIntValue("troubleState"));
		// a row reused for a listed shop without a map point shows no distance
		Intent unplaced = new Intent(list.getIntent()).putExtra("factorys", new ArrayList<Factory>(Arrays.asList(
				server.get("factories", 1).toJavaObject(Factory.class), server.get("factories", 6).toJavaObject(Factory.class))));
		ListView rows = (ListView) open(FactoryListActivity.class, unplaced).findViewById(R.id.listview_factory);
		// Adapter position 1 is shop 1 after the header; position 2, shop 6, reuses its view.
		View row = rows.getAdapter().getView(1, null, rows);
		assertEquals("", text(rows.getAdapter().getView(2, row, rows), R.id.txt_factory_distance));
	}

	@Test
	public void changedAddressAndCarGoWithTheRequest() throws Exception {
		logIn();
		HomeActivity home = repairRequest();
		click(home, R.id.layout_marker_loc);
		final RetrievalActivity places = follow(home, RetrievalActivity.class);
		type(places, R.id.et_retrieval_content, "徐家汇");
		final ListView found = (ListView) places.findViewById(R.id.lv_retrieval_list);
		waitFor("the places", () -> found.getAdapter() != null && found.getCount() == 1);
		found.performItemClick(null, 0, 0);
		// The picked place and car return to the request screen as activity results.
		// `returnResult` delivers them before the screen is read.
		returnResult(home, places);
		assertEquals("上海市徐汇区肇嘉浜路1111号", text(home, R.id.marker_location));
		click(home, R.id.layout_user_car);
		final CarSelectActivity car = follow(home, CarSelectActivity.class);
		pickCar(car, 0);
		waitFor("the car", () -> car.isFinishing());
		returnResult(home, car);
		assertEquals("奥迪.40 TFSI 时尚型", text(home, R.id.tv_user_car));
		FactoryListActivity list = publish(home);
		// Searching moved the request to that area, so the nearest shop changes to 徐汇轮胎保养专营店. The
		// stored trouble carries the new location and car brand.
		assertEquals("徐汇轮胎保养专营店", text(shop(list, R.id.listview_factory, 0), R.id.txt_factory_name));
		JSONObject trouble = server.get("troubles", list.getIntent().getIntExtra("trouble_id", 0));
		assertEquals("121.4442,31.1955", trouble.getString("location"));
		assertEquals("奥迪", trouble.getString("carBrand"));
	}

	@Test
	public void openRequestIsCancelledBeforeANewOne() throws Exception {
		logIn();
		FactoryListActivity list = publish(repairRequest());
		int troubleId = list.getIntent().getIntExtra("trouble_id", 0);
		final HomeActivity again = repairRequest();
		// The earlier request is still open, so the new request screen offers its cancel button.
		// Publishing is refused until it is cancelled.
		waitFor("the open request", () -> again.findViewById(R.id.trouble_cancel).getVisibility() == View.VISIBLE);
		click(again, R.id.text_sure);
		waitFor("the refusal", () -> "您还有未完成的报修，请先撤销".equals(ShadowToast.getTextOfLatestToast()));
		click(again, R.id.trouble_cancel);
		waitFor("the cancel", () -> "报修已撤销".equals(ShadowToast.getTextOfLatestToast()));
		// Cancelling stores troubleState 2. Publishing from the same screen then goes through.
		assertEquals(2, server.get("troubles", troubleId).getIntValue("troubleState"));
		publish(again);
	}

	@Test
	public void detailShowsServicesTechniciansRatingsCommentsAndPhotos() throws Exception {
		logIn();
		DetailActivity detail = nearestShop();
		assertEquals("黄浦快修汽车服务中心", text(detail, R.id.tv_store_name));
		assertEquals("更多", text(detail, R.id.txt_service_item_more));
		// The service list is collapsed until 更多 is tapped; after that its third item is 四轮定位.
		// `text` with the container returns the first price found, ¥ 298.
		click(detail, R.id.txt_service_item_more);
		View services = detail.findViewById(R.id.layout_service_item_content);
		assertEquals("四轮定位", text(((ViewGroup) services).getChildAt(2), R.id.service_name));
		assertEquals("¥ 298", text(services, R.id.service_price));
		assertEquals("赵师傅", text(detail.findViewById(R.id.layout_expert_item_content), R.id.expert_name));
		assertEquals("9分", text(detail, R.id.person_evaluate_score));

		click(detail, R.id.layout_comment);
		final CommentListActivity comments = follow(detail, CommentListActivity.class);
		waitFor("the comments", () -> ((ListView) comments.findViewById(R.id.listview_comment)).getCount() == 2);
		click(detail, R.id.layout_four);
		ImageListActivity photos = follow(detail, ImageListActivity.class);
		GridView grid = (GridView) photos.findViewById(R.id.gridview_image);
		assertEquals(3, grid.getCount());
		// The tapped grid position is passed to the photo viewer as "index".
		grid.performItemClick(null, 1, 1);
		assertEquals(1, follow(photos, ImageDisPlayActivity.class).getIntent().getIntExtra("index", 0));
		click(detail, R.id.layout_export);
		assertEquals(3, ((ListView) follow(detail, ExpertListActivity.class).findViewById(R.id.listview_expert)).getCount());
	}

	@Test
	public void shopWithoutMapPointOrLogoShowsAddressChatsAndListsUnnamedRater() throws Exception {
		logIn();
		Factory factory = new Factory();
		factory.setFactoryId(6);
		// The factory extra carries only id 6, so the address shown must come from the shop detail
		// the screen loads.
		final DetailActivity detail = open(DetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("factory", factory));
		waitFor("the ratings", () -> text(detail, R.id.txt_evaluate_num).length() > 0);
		assertEquals("上海市浦东新区张杨路500号", text(detail, R.id.tv_store_address));
		click(detail, R.id.nev);
		// Shop 6 has no map point, so the navigation control starts nothing, while chat still
		// opens.
		assertNull(shadowOf(detail).getNextStartedActivity());
		click(detail, R.id.submit_bt);
		assertEquals(ChatActivity.class.getName(), started(detail));
		click(detail, R.id.layout_comment);
		final ListView comments = (ListView) follow(detail, CommentListActivity.class).findViewById(R.id.listview_comment);
		waitFor("the comments", () -> comments.getCount() == 2);
		// The second comment has no rater name. Reusing the first row's view must leave the name
		// blank rather than keep the first rater's.
		View row = comments.getAdapter().getView(0, null, comments);
		assertEquals("", text(comments.getAdapter().getView(1, row, comments), R.id.user_name));
	}

	@Test
	public void shopDetailAnsweredWithoutTheShopKeepsTheListedShop() throws Exception {
		// a backend that answers every request with success and no content
		final AtomicInteger asked = new AtomicInteger();
		// Port 0 takes any free port. Every request gets a success envelope with no content, and
		// the counter records how many were made.
		HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		empty.createContext("/", x -> {
			asked.incrementAndGet();
			byte[] body = "{\"status\":\"1\",\"message\":\"\"}".getBytes("UTF-8");
			x.sendResponseHeaders(200, body.length);
			x.getResponseBody().write(body);
			x.close();
		});
		empty.start();
		// Points the app at the empty backend for the screens opened after this.
		System.setProperty("base_url", "http://127.0.0.1:" + empty.getAddress().getPort() + "/");
		try {
			DetailActivity detail = open(DetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class)
					.putExtra("factory", server.get("factories", 1).toJavaObject(Factory.class)));
			// The detail asks the backend twice. After the second answer, the listed shop from the
			// intent must still be what navigation uses.
			waitFor("the ratings asked", () -> asked.get() == 2);
			click(detail, R.id.nev);
			assertEquals(NavigationActivity.class.getName(), started(detail));
		} finally {
			empty.stop(0);
		}
	}

	@Test
	public void repairCreatesOrderOpensPayAndSendsLocation() throws Exception {
		logIn();
		final DetailActivity detail = nearestShop();
		click(detail, R.id.btn_repair);
		// Confirms the repair dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		waitFor("the order", () -> shadowOf(detail).peekNextStartedActivity() != null);
		Order order = (Order) follow(detail, PayActivity.class).getIntent().getSerializableExtra("order");
		JSONObject stored = server.order(order.getOrderId());
		// A new order is stored with state 0 for shop 1 and is linked to the request's trouble id.
		assertEquals(0, stored.getIntValue("orderState"));
		assertEquals(1, stored.getIntValue("factoryId"));
		assertEquals(detail.getIntent().getIntExtra("trouble_id", 0), stored.getIntValue("troubleId"));
		// back on the request screen: the request is now the order, so no 撤销报修
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
		waitFor("the request's state", () -> home.findViewById(R.id.trouble_cancel).getVisibility() == View.GONE);

		Intent gps = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(GpsService.class.getName(), gps.getComponent().getClassName());
		// The service is built from the intent the app started, then started with flags 0 and
		// start id 1.
		ServiceController<GpsService> service = Robolectric.buildService(GpsService.class, gps).create().startCommand(0, 1);
		waitFor("the location sent", () -> "121.4737,31.2304".equals(server.customer(1).getString("location")));
		// Changing `location.latitude` alters the next reported position. The property is cleared
		// and the service destroyed in finally, so the position and the running service stay
		// within this test.
		System.setProperty("location.latitude", "31.232");
		try {
			waitFor("the next location", () -> "121.4737,31.232".equals(server.customer(1).getString("location")));
		} finally {
			System.clearProperty("location.latitude");
			service.destroy();
		}
	}

	@Test
	public void reservationAtPickedTimeIsStored() throws Exception {
		logIn();
		DetailActivity detail = nearestShop();
		click(detail, R.id.repair_appoint);
		View popup = popup();
		popup.findViewById(R.id.sure_for_appointment).performClick();
		// Confirming with the default time is refused because the time must be later than now.
		assertEquals("预约时间必须大于当前时间！", ShadowToast.getTextOfLatestToast());
		// `pickDay` sets the popup to one day ahead and returns that time. The stored
		// `reservationTime` must equal its milliseconds.
		Calendar tomorrow = pickDay(popup, 1);
		popup.findViewById(R.id.sure_for_appointment).performClick();
		waitFor("the reservation", () -> "预约成功".equals(ShadowToast.getTextOfLatestToast()));
		List<JSONObject> orders = server.list("orders");
		JSONObject booked = orders.get(orders.size() - 1);
		// The reservation is stored as a new order with state 10.
		assertEquals(10, booked.getIntValue("orderState"));
		assertEquals(1, booked.getIntValue("factoryId"));
		assertEquals(tomorrow.getTimeInMillis(), booked.getLongValue("reservationTime"));
	}

	@Test
	public void loggedOutMustLogInAndEmptyAreaHasNoShops() throws Exception {
		HomeActivity home = repairRequest();
		click(home, R.id.text_sure);
		// A logged-out user pressing publish is sent to `RegisterActivity` instead of publishing.
		assertEquals(RegisterActivity.class.getName(), started(home));
		logIn();
		// Moves the device far from every seeded shop. The server then answers with no shops, a
		// toast says so, and no list opens.
		System.setProperty("location.latitude", "39.915");
		System.setProperty("location.longitude", "116.404");
		try {
			final HomeActivity far = repairRequest();
			click(far, R.id.text_sure);
			waitFor("the answer", () -> "附近暂无门店".equals(ShadowToast.getTextOfLatestToast()));
			assertNull(shadowOf(far).getNextStartedActivity());
		} finally {
			System.clearProperty("location.latitude");
			System.clearProperty("location.longitude");
		}
	}
}
