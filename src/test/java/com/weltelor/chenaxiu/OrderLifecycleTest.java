/*
 * Drives repair orders for the seeded customer through the real screens, with the fake `server`
 * holding the order records, and checks the screen text and the stored order together. Most tests
 * open the records list or the pay hub, follow each activity the last one started, answer confirm
 * dialogs, and then wait until an asynchronous reload shows the expected text. The `records`,
 * `hub`, `precheck` and `payOn` helpers set up these paths. Payment SDK flags are set inside
 * try/finally so that each later test starts with payments refused.
 */
package com.weltelor.chenaxiu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.weltelor.chenaxiu.activity.*;
import com.weltelor.chenaxiu.adapter.PrecheckAdapter;
import com.weltelor.chenaxiu.model.Order;
import com.weltelor.chenaxiu.model.PrecheckItem;
import com.weltelor.chenaxiu.utils.SPUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

/** A repair order's life, as the seeded customer: records, arrival, precheck, statement, payment, rating, cancel. */
@Config(qualifiers = "h2000dp")
public class OrderLifecycleTest extends AppTest {

	@Test
	public void recordsShowOrdersInTheirTabs() throws Exception {
		RepairRecordActivity records = records("01");
		// Tab 0 lists every active order and tab 1 lists the orders waiting for payment. `shown`
		// flattens a view's text into " [text]" pieces, so each check matches an order number with
		// its status.
		String all = shown(tab(records, 0)), toPay = shown(tab(records, 1));
		assertTrue(all, all.contains("R201500000010] [服务进行中，等待开结算单]"));
		// Orders 7 and 8 must not appear in the active tab. `cancelledOrderMovesToCancelledList`
		// finds order 7 in the cancelled list instead.
		assertFalse(all, all.contains("R201500000007") || all.contains("R201500000008"));
		assertTrue(toPay, toPay.contains("R201500000004] [结算单已确认，请您尽快支付]") && toPay.contains("R201500000011"));
		assertFalse(toPay, toPay.contains("R201500000003"));
		assertTrue(shown(tab(records, 2)).contains("R201500000005] [已支付，请评价本次服务]"));
		// Tapping a row needs both its view and its adapter position. `getPositionForView` gives
		// the position that matches the row found by its text.
		ListView list = (ListView) tab(records, 0).findViewById(R.id.listview_record);
		View rated = row(list, "R201500000006");
		list.performItemClick(rated, list.getPositionForView(rated), 0);
		RepairRecordDetailsActivity details = follow(records, RepairRecordDetailsActivity.class);
		String stages = shown(details.getWindow().getDecorView());
		assertTrue(stages, stages.contains("[已下单] [订单号：R201500000006] [徐汇轮胎保养专营店]") && stages.contains("[已评价，本次服务结束]")
				&& stages.contains(String.format("[实付金额：%.2f元]", server.order(6).getDoubleValue("paymentAmount"))));
		click(details, R.id.left_image);
		assertTrue(details.isFinishing());
		// On an order that is already rated, the row's `repair_record_sure` button opens
		// `EvaluateActivity` instead of the hub. The rating screen is then filled from the stored
		// rating.
		row(tab(records, 0), "R201500000006").findViewById(R.id.repair_record_sure).performClick();
		final EvaluateActivity rating = follow(records, EvaluateActivity.class);
		waitFor("the rating", () -> text(rating, R.id.et_evaluate_edittext).equals("保养很快，价格实惠"));
		assertEquals(5.0, ((RatingBar) rating.findViewById(R.id.rb_evaluate_price_grade)).getRating(), 0.01);
	}

	@Test
	public void arrivalConfirmedFromRecords() throws Exception {
		RepairRecordActivity records = records("01");
		// Order 1 has not reached the shop, so its row offers `sure_arrive_shop`. That button
		// opens the hub and asks for confirmation there.
		row(tab(records, 0), "R201500000001").findViewById(R.id.sure_arrive_shop).performClick();
		final PayActivity hub = follow(records, PayActivity.class);
		confirm("您确定已经到达门店了吗？");
		waitFor("the hub to show it", () -> text(hub, R.id.bill_status).equals("等待预检"));
		// The stored state changes only after the dialog is confirmed. The wait on the hub text
		// makes sure the server call has finished first.
		assertEquals(7, server.order(1).getIntValue("orderState"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void precheckOpenedAndConfirmed() throws Exception {
		// Runs with native graphics so that `assertWhole` measures real row heights.
		final PayActivity hub = hub(2);
		// The hub fills in asynchronously. Waiting for the 400.00 total makes sure the precheck
		// loaded before its detail is opened.
		waitFor("the precheck total", () -> shown(hub.findViewById(R.id.layout_previous)).contains("400.00元"));
		final PreviousBillDetailActivity precheck = precheck(hub);
		String items = shown(precheck.findViewById(R.id.listview_precheck));
		assertWhole((ListView) precheck.findViewById(R.id.listview_precheck));
		assertTrue(items, items.contains("全合成机油4L") && items.contains("空气滤清器：积尘较多"));
		click(precheck, R.id.priviousBill_sure);
		confirm("你确定预检单准确无误了吗？");
		// The revoke layout appears only after the confirmation succeeds. The wait also covers the
		// server round trip before the state check.
		waitFor("revoke offered", () -> precheck.findViewById(R.id.layout_priviousBill_repeal).getVisibility() == View.VISIBLE);
		assertEquals(2, server.order(2).getIntValue("orderState"));
		assertEquals("服务进行中，等待开结算单", text(hub, R.id.bill_status));
		click(hub, R.id.back_layout);
		// Leaving the hub by its back control starts the records list; it does not simply finish.
		assertEquals(RepairRecordActivity.class.getName(), started(hub));
	}

	@Test
	public void precheckReturnedOrRevokedWaitsForANewOne() throws Exception {
		final PayActivity hub = hub(2);
		// Returning the precheck sends the hub back to waiting for a new one. Order 2 ends in the
		// same stored state as the revoked order 10.
		click(precheck(hub), R.id.priviousBill_update);
		confirm("你确定退回预检单吗？");
		waitFor("the hub to wait", () -> text(hub, R.id.bill_status).equals("等待预检"));
		// Order 10 already has a confirmed precheck, so its detail offers revoke directly without
		// going through the hub.
		final PreviousBillDetailActivity confirmed = open(PreviousBillDetailActivity.class, 10);
		waitFor("revoke offered", () -> confirmed.findViewById(R.id.layout_priviousBill_repeal).getVisibility() == View.VISIBLE);
		click(confirmed, R.id.priviousBill_repeal);
		confirm("你确定要撤销确认预检单吗？");
		waitFor("the revoke", () -> server.order(10).getIntValue("orderState") == 1);
		assertEquals(1, server.order(2).getIntValue("orderState"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void statementConfirmedPaidThenRated() throws Exception {
		RepairRecordActivity records = records("03");
		row(tab(records, 0), "R201500000003").findViewById(R.id.repair_record_sure).performClick();
		final PayActivity hub = follow(records, PayActivity.class);
		// On order 3 the row button leads to the hub, which asks to confirm the statement. After
		// that, `pay_sure` reads 去支付 and the stored state is 4.
		confirm("您确定结算单准确无误了吗？");
		waitFor("pay offered", () -> text(hub, R.id.pay_sure).equals("去支付"));
		assertEquals(4, server.order(3).getIntValue("orderState"));
		click(hub, R.id.bottom_layout_clear_bill);
		final ClearBillDetailActivity bill = follow(hub, ClearBillDetailActivity.class);
		assertEquals("950.00", text(bill, R.id.total_money_));
		assertTrue(shown(bill.findViewById(R.id.listview_clear_bill)).contains("原厂车漆"));
		assertWhole((ListView) bill.findViewById(R.id.listview_clear_bill));
		// The hot-phone text on the bill opens the quality pledge screen, not a dialer.
		click(bill, R.id.textview_hot_phone);
		assertEquals("质量承诺书", text(follow(bill, BookActivity.class), R.id.title));
		// The first attempt runs with the Alipay test flag off, so payment fails. The toast says
		// it did not finish and the order state stays 4.
		payOn(bill, R.id.layout_alipaypay);
		waitFor("the refusal", () -> "支付未完成".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(4, server.order(3).getIntValue("orderState"));
		// The flag is reset in finally so that a failing wait cannot leave later tests paying
		// successfully.
		PayTask.setPaidForTest(true);
		try {
			payOn(bill, R.id.layout_alipaypay);
			waitFor("the rating screen", () -> shadowOf(bill).peekNextStartedActivity() != null);
		} finally {
			PayTask.setPaidForTest(false);
		}
		assertEquals(950.0, server.order(3).getDoubleValue("paymentAmount"), 0.001);
		// A completed payment starts the rating screen from the bill.
		EvaluateActivity rate = follow(bill, EvaluateActivity.class);
		((RatingBar) rate.findViewById(R.id.rb_evaluate_technology_grade)).setRating(4);
		((RatingBar) rate.findViewById(R.id.rb_evaluate_price_grade)).setRating(3);
		EditText comment = (EditText) rate.findViewById(R.id.et_evaluate_edittext);
		comment.setText("很好");
		// "很好" has two characters, fewer than the five the rating screen requires. It is refused
		// with a toast and nothing is sent.
		click(rate, R.id.finish);
		assertEquals("评价不能少于5个字", ShadowToast.getTextOfLatestToast());
		comment.setText("漆面修得很平整");
		click(rate, R.id.finish);
		waitFor("the records to show it rated", () -> shown(row(tab(records, 0), "R201500000003")).contains("已评价，本次服务结束"));
		// The thank-you dialog shows the 10 reward points from the server's rating answer.
		assertTrue(shown(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("奖励积分：10分"));
		String rating = server.list("ratings").get(server.list("ratings").size() - 1).toJSONString();
		// The stored scores are the star counts doubled: 4 stars give 8.0 and 3 stars give 6.0.
		assertTrue(rating, rating.contains("\"orderId\":3") && rating.contains("\"technicalScore\":8.0")
				&& rating.contains("\"priceScore\":6.0") && rating.contains("漆面修得很平整"));
	}

	@Test
	public void zeroStatementSettlesWithoutPaying() throws Exception {
		final PayActivity hub = hub(11);
		waitFor("the statement", () -> text(hub, R.id.total_money).contains("0.00"));
		click(hub, R.id.pay_sure);
		// For a 0.00 statement, `pay_sure` skips the pay-method popup. It shows a confirmation for
		// a zero fee instead, and confirming settles the order to state 5 and starts the rating
		// screen.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() == null);
		confirm("本次服务费用为0元，您确定要支付了吗？");
		waitFor("the rating screen", () -> shadowOf(hub).peekNextStartedActivity() != null);
		assertEquals(EvaluateActivity.class.getName(), started(hub));
		assertEquals(5, server.order(11).getIntValue("orderState"));
		// rated, and the server's answer carries no points or litres: the screen just closes
		server.setRatingAnswer("");
		final EvaluateActivity rate = open(EvaluateActivity.class, 11);
		type(rate, R.id.et_evaluate_edittext, "雨刮换得很及时");
		click(rate, R.id.finish);
		waitFor("the rating screen to close", rate::isFinishing);
		assertEquals(6, server.order(11).getIntValue("orderState"));
	}

	/** A rating answered with the points alone: the thanks show them, and no fuel. */
	@Test
	public void ratingAnsweredWithPointsOnly() throws Exception {
		logIn();
		// An answer holding only the points still shows them, and the dialog adds the
		// no-fuel-today text.
		server.setRatingAnswer("[10]");
		EvaluateActivity rate = open(EvaluateActivity.class, 5);
		type(rate, R.id.et_evaluate_edittext, "打蜡之后很亮");
		click(rate, R.id.finish);
		waitFor("the thanks", () -> ShadowDialog.getLatestDialog() != null
				&& shown(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("奖励积分：10分"));
		assertTrue(shown(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("今天燃油已送完"));
	}

	/** The hub pays too, here by WeChat, a bill of 1,300.00; it sends the amount as the server reads it ("1300.00"). */
	@Test
	public void paidFromHubByWeChatWithGroupedAmount() throws Exception {
		final PayActivity hub = hub(4);
		// The hub formats the total with a thousands separator. The test checks that the separator
		// does not reach the amount sent to the server.
		waitFor("the statement", () -> text(hub, R.id.total_money).contains("1,300.00"));
		WXAPIFactory.setPaidForTest(true);
		try {
			payOn(hub, R.id.layout_weixin_pay);
			waitFor("the payment", () -> text(hub, R.id.pay_sure).equals("去评价"));
		} finally {
			WXAPIFactory.setPaidForTest(false);
		}
		assertEquals(1300.0, server.order(4).getDoubleValue("paymentAmount"), 0.001);
		// The last stored payment records the method: WeChat is sent as paymentType "2".
		assertEquals("2", server.list("payments").get(server.list("payments").size() - 1).getString("paymentType"));
	}

	/** The bill's own screen pays a bill of 1,300.00 under a comma-decimal locale: the server gets "1300.00". */
	@Test
	public void billOverAThousandPaidUnderCommaLocale() throws Exception {
		Locale locale = Locale.getDefault();
		// Under the German locale the bill shows "1.300,00", while the server must still store
		// 1300.0. The previous default locale is restored in finally, even if the wait fails.
		Locale.setDefault(Locale.GERMANY);
		PayTask.setPaidForTest(true);
		try {
			logIn();
			final ClearBillDetailActivity bill = open(ClearBillDetailActivity.class, 4);
			waitFor("the bill", () -> text(bill, R.id.total_money_).equals("1.300,00"));
			payOn(bill, R.id.layout_alipaypay);
			waitFor("the rating screen", () -> shadowOf(bill).peekNextStartedActivity() != null);
		} finally {
			PayTask.setPaidForTest(false);
			Locale.setDefault(locale);
		}
		assertEquals(1300.0, server.order(4).getDoubleValue("paymentAmount"), 0.001);
	}

	/** The hub of an order no shop has taken yet: its shop-chat control opens nothing, and the hub stays. */
	@Test
	public void shopChatOnOrderWithoutShop() {
		logIn();
		logInToChat();
		Order order = order(1);
		// With the order's factory cleared, the hub's chat control has no shop to open. Neither a
		// started activity nor a finished hub is acceptable.
		order.setFactory(null);
		PayActivity hub = open(PayActivity.class, new Intent(RuntimeEnvironment.getApplication(), PayActivity.class).putExtra("order", order));
		click(hub, R.id.submit_bt);
		// `getNextStartedActivity` also consumes the entry, so a null here means nothing was
		// started at all.
		assertNull(shadowOf(hub).getNextStartedActivity());
		assertFalse(hub.isFinishing());
	}

	/** A precheck row bound again to an item lacking a field shows none of the last item's text. */
	@Test
	public void precheckRowShowsOnlyItsOwnItem() {
		// Three items: the first has every field, the second only `partName`, the third only
		// `itemName`.
		PrecheckAdapter rows = new PrecheckAdapter(JSONArray.parseArray("[{\"itemName\":\"机油\",\"partName\":\"全合成机油4L\","
				+ "\"troubleDetail\":\"机油：已到更换周期\"},{\"partName\":\"雨刮片\"},{\"itemName\":\"雨刮\"}]", PrecheckItem.class),
				RuntimeEnvironment.getApplication());
		// Row 0 is built fresh and then passed back as the convert view for rows 1 and 2. Any
		// field not rebound would keep row 0's text.
		View row = rows.getView(0, null, null);
		// Each row is labelled by its position plus one, so row 1 reads 预检项目2 and shows only the
		// part name it has.
		assertEquals(" [预检项目2] [雨刮片]", shown(rows.getView(1, row, null)));
		assertEquals(" [预检项目3] [雨刮]", shown(rows.getView(2, row, null)));
	}

	@Test
	public void cancelledOrderMovesToCancelledList() throws Exception {
		final RepairRecordActivity records = records("01");
		// Order 1 is still unconfirmed, so its row button opens the hub with a cancel
		// confirmation. Confirming stores state -1 and drops the order from the active tab.
		row(tab(records, 0), "R201500000001").findViewById(R.id.repair_record_sure).performClick();
		follow(records, PayActivity.class);
		confirm("你确定要取消该订单吗？");
		waitFor("the records to drop it", () -> !shown(tab(records, 0)).contains("R201500000001"));
		assertEquals(-1, server.order(1).getIntValue("orderState"));
		click(records, R.id.submit_bt);
		final RepairRecordCancleActivity cancelled = follow(records, RepairRecordCancleActivity.class);
		// The pattern requires order 1 to be listed before order 7 in the cancelled list, both
		// marked as cancelled.
		waitFor("the cancelled orders", () -> shown(cancelled.findViewById(R.id.listview_record_cancel))
				.matches(".*R201500000001] \\[已取消].*R201500000007] \\[已取消].*"));
	}

	/** A new order with a long trouble text: the hub's header still shows the car's brand and series in full. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void hubHeaderKeepsCarBesideLongTrouble() throws Exception {
		logIn();
		SPUtils.getInstance().put("car_brand", "大众");
		SPUtils.getInstance().put("carSerie", "朗逸");
		// The car brand and series saved in `SPUtils` before opening the request screen are used
		// for the order the hub shows.
		HomeActivity home = repairRequest();
		type(home, R.id.trouble_message, "前保险杠刮蹭，需要补漆，顺便检查左后轮异响");
		FactoryListActivity shops = publish(home);
		((ListView) shops.findViewById(R.id.listview_factory)).performItemClick(null, 1, 0);
		final DetailActivity detail = follow(shops, DetailActivity.class);
		click(detail, R.id.btn_repair);
		confirm("您确定要到此门店修理？");
		waitFor("the order", () -> shadowOf(detail).peekNextStartedActivity() != null);
		PayActivity hub = follow(detail, PayActivity.class);
		// Lets the hub's layout and asynchronous load settle before line counts and widths are
		// read.
		idle();
		int orderId = ((Order) hub.getIntent().getSerializableExtra("order")).getOrderId();
		// The server stores the trouble text with the 修车： prefix, and the hub's category line
		// shows that stored text unchanged.
		assertEquals("修车：前保险杠刮蹭，需要补漆，顺便检查左后轮异响", server.order(orderId).getJSONObject("trouble").getString("textContent"));
		assertEquals(server.order(orderId).getJSONObject("trouble").getString("textContent"), text(hub, R.id.bill_category));
		TextView brand = (TextView) hub.findViewById(R.id.car_brand), series = (TextView) hub.findViewById(R.id.car_Serie_bill);
		assertEquals("车辆品牌：大众 朗逸", brand.getText() + " " + series.getText());
		assertEquals(1, brand.getLineCount());
		// With native graphics, the series view must be at least as wide as its measured text.
		// Otherwise the long trouble text would squeeze it and clip it.
		assertTrue(series.getWidth() + " px", series.getWidth() >= series.getPaint().measureText("朗逸"));
	}

	/**
	 * `nn` is the last two digits of an order number, for example "01" for R201500000001. Returns
	 * once the active tab has loaded that order.
	 */
	private RepairRecordActivity records(final String nn) throws Exception {
		logIn();
		final RepairRecordActivity records = open(RepairRecordActivity.class);
		waitFor("the orders", () -> shown(tab(records, 0)).contains("R2015000000" + nn));
		return records;
	}

	private PayActivity hub(int orderId) {
		logIn();
		return open(PayActivity.class, orderId);
	}

	/** Opens the precheck detail from the hub, once the hub shows the precheck. */
	private PreviousBillDetailActivity precheck(final PayActivity hub) throws Exception {
		waitFor("the precheck", () -> text(hub, R.id.pay_sure).equals("确认预检单"));
		click(hub, R.id.bottom_layout_previous);
		return follow(hub, PreviousBillDetailActivity.class);
	}

	/** Pays through the pay popup with the given choice. */
	private void payOn(android.app.Activity a, int choice) {
		click(a, R.id.pay_sure);
		popup().findViewById(choice).performClick();
		popup().findViewById(R.id.select_pay_sure).performClick();
	}

	/** The list, sized from its rows, lays out every row in full. */
	private static void assertWhole(ListView list) {
		idle();
		// Reads the last laid-out child, so the list needs at least one row.
		int rows = list.getChildAt(list.getChildCount() - 1).getBottom();
		// Every adapter row must have a child view, and the last one must end within the list's
		// height. A row scrolled out of view or cut off fails the check.
		assertTrue(list.getChildCount() + " of " + list.getCount() + " rows, " + rows + " px in " + list.getHeight(),
				list.getChildCount() == list.getCount() && rows <= list.getHeight());
	}

	private static View tab(RepairRecordActivity records, int i) {
		// `FragmentPagerAdapter` tags its pages "android:switcher:<pager id>:<position>". Page `i`
		// must already have been created, or `getView` is called on null.
		return records.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager_repairbill + ":" + i).getView();
	}
}
