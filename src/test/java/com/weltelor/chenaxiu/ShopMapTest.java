/*
 * Checks the map screens. The cooperating-shop map pages through shop cards and keeps a single
 * marker on the paged shop. The cooperating-shop list feeds that map. The navigation screen draws
 * a route and offers an installed map app. Each test logs in, publishes a repair request and
 * follows the activities it starts. Marker positions are read from the Marker kept in each marker
 * view's tag.
 */
package com.weltelor.chenaxiu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.baidu.mapapi.map.Marker;
import com.weltelor.chenaxiu.activity.*;
import com.weltelor.chenaxiu.model.Factory;
import com.weltelor.chenaxiu.model.Order;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The nearby shops on the map, the cooperating shops, and the route to a shop. */
public class ShopMapTest extends AppTest {

	/**
	 * Reads a marker view's latitude from the Marker object stored as its tag.
	 */
	private static double lat(View marker) {
		return ((Marker) marker.getTag()).getPosition().latitude;
	}

	/**
	 * Submitting from the shop list and passing its result back to home opens CooShopMapActivity
	 * with five shop cards. Only the paged shop is marked, so paging from card 0 to card 1 moves
	 * the single marker from latitude 31.2304 to 31.24389.
	 */
	@Test
	public void mapMarksThePagedShopAndOpensItsDetailAndRepairs() throws Exception {
		logIn();
		HomeActivity home = repairRequest();
		FactoryListActivity list = publish(home);
		click(list, R.id.submit_bt);
		returnResult(home, list);
		final CooShopMapActivity map = follow(home, CooShopMapActivity.class);
		View mapView = map.findViewById(R.id.bmapView);
		ViewPager pager = (ViewPager) map.findViewById(R.id.viewpager);
		assertEquals(5, pager.getAdapter().getCount());
		assertEquals(1, markers(mapView).size());
		assertEquals(31.2304, lat(markers(mapView).get(0)), 1e-6);
		pager.setCurrentItem(1, false);
		assertEquals(1, markers(mapView).size());
		assertEquals(31.24389, lat(markers(mapView).get(0)), 1e-6);
		// The marker of card 1 opens the detail of shop 2.
		markers(mapView).get(0).performClick();
		assertEquals(2, ((Factory) follow(map, DetailActivity.class).getIntent().getSerializableExtra("factory")).getFactoryId());

		// instantiateItem returns card 1's view, so its name, distance and reserve-here button can
		// be used directly.
		View card = (View) pager.getAdapter().instantiateItem(pager, 1);
		assertEquals("2.静安汽车养护美容店", text(card, R.id.tv_store_name));
		assertEquals("1.50km", text(card, R.id.tv_store_distance));
		card.findViewById(R.id.tv_store_here).performClick();
		// Confirming places an order; the wait ends once the map starts its next activity, the
		// payment screen carrying that order.
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		waitFor("the order", () -> shadowOf(map).peekNextStartedActivity() != null);
		Order order = (Order) follow(map, PayActivity.class).getIntent().getSerializableExtra("order");
		assertEquals(2, server.order(order.getOrderId()).getIntValue("factoryId"));
		assertEquals(0, server.order(order.getOrderId()).getIntValue("orderState"));
	}

	/**
	 * The cooperating list counts a header plus three shops, hence 1 + 3, and the map it opens has
	 * one card per shop. The two extras are read with different defaults, 0 and -1, so the check
	 * fails if the map lacks troubleId.
	 */
	@Test
	public void cooperatingShopsListAndMap() throws Exception {
		logIn();
		final FactoryListActivity list = publish(repairRequest());
		click(list, R.id.startCooperation);
		waitFor("the cooperating shops", () -> shadowOf(list).peekNextStartedActivity() != null);
		CooperationShopListActivity coop = follow(list, CooperationShopListActivity.class);
		assertEquals(1 + 3, ((ListView) coop.findViewById(R.id.listview_factory_for_cooperation)).getCount());
		assertEquals("长宁钣喷修理厂", text(shop(coop, R.id.listview_factory_for_cooperation, 2), R.id.txt_factory_name));
		click(coop, R.id.submit_bt);
		CooShopMapActivity map = follow(coop, CooShopMapActivity.class);
		assertEquals(3, ((ViewPager) map.findViewById(R.id.viewpager)).getAdapter().getCount());
		assertEquals(list.getIntent().getIntExtra("trouble_id", 0), map.getIntent().getIntExtra("troubleId", -1));
	}

	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the popup's real width
	@Test
	public void navigationDrawsRouteToShop() throws Exception {
		logIn();
		FactoryListActivity list = publish(repairRequest());
		((ListView) list.findViewById(R.id.listview_factory)).performItemClick(null, 1, 0);
		DetailActivity detail = follow(list, DetailActivity.class);
		click(detail, R.id.nev);
		final View mapView = follow(detail, NavigationActivity.class).findViewById(R.id.map_location);
		// The route is drawn once two markers are on the map: the start at latitude 31.2304 and
		// the shop at longitude 121.47896.
		waitFor("the route", () -> markers(mapView).size() == 2);
		assertEquals(31.2304, lat(markers(mapView).get(0)), 1e-6);
		assertEquals(121.47896, ((Marker) markers(mapView).get(1).getTag()).getPosition().longitude, 1e-6);
		assertEquals("黄浦快修汽车服务中心", text(mapView, R.id.map_popup_name));
		View popup = mapView.findViewById(R.id.layout_map_message);
		assertTrue(popup.getLeft() >= 0 && popup.getRight() <= mapView.getWidth()); // 导航 not cut off at the edge
		// With a package named com.baidu.BaiduMap installed, the navigate button finds a map app
		// and offers it in a dialog.
		PackageInfo baiduMap = new PackageInfo();
		baiduMap.packageName = "com.baidu.BaiduMap";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(baiduMap);
		mapView.findViewById(R.id.map_popup_navigate).performClick();
		assertTrue(shown(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("百度地图"));
	}
}
