/*
 * Walks through screens off the main repair flow and checks what each shows or sends. These cover
 * profile balances and version, the about, help and protocol pages, and the version check and
 * update download from settings and from the profile. They also cover picking a car brand, the
 * city list, a home banner and feedback. Raising the server's latest version with setLatestVersion
 * turns the version check from "already the latest" into an update offer. Downloads are judged by
 * the progress dialog's final message and the toast left after it closes.
 */
package com.weltelor.chenaxiu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.WebView;
import android.widget.ListView;

import com.weltelor.chenaxiu.activity.AboutActivity;
import com.weltelor.chenaxiu.activity.Banner1Activity;
import com.weltelor.chenaxiu.activity.CarBrandsActivity;
import com.weltelor.chenaxiu.activity.CityListActivity;
import com.weltelor.chenaxiu.activity.FeedbackActivity;
import com.weltelor.chenaxiu.activity.HelpActivity;
import com.weltelor.chenaxiu.activity.MainActivity;
import com.weltelor.chenaxiu.activity.PersonMassageSettingActivity;
import com.weltelor.chenaxiu.activity.RegisterActivity;
import com.weltelor.chenaxiu.activity.SettingActivity;
import com.weltelor.chenaxiu.activity.UserProtocolActivity;
import com.weltelor.chenaxiu.activity.WelcomeActivity;
import com.weltelor.chenaxiu.widget.PayAlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowToast;

/** Balance, about, help, protocol, version check and download, car brands, city, banner, feedback. */
public class SideScreensTest extends AppTest {

	@Test
	public void balanceAboutHelpAndProtocolShowTheirContent() throws Exception {
		logIn();
		final PersonMassageSettingActivity profile = open(PersonMassageSettingActivity.class);
		// Only the cash figure is waited for; the oil, points and version fields are read straight
		// after with no further wait.
		waitFor("the balances", () -> text(profile, R.id.tv_user_account_cash).equals("128.50 元"));
		assertEquals("12.5 升", text(profile, R.id.tv_user_oil_cash));
		assertEquals("260 分", text(profile, R.id.tv_user_integral));
		assertEquals("版本 1.0", text(profile, R.id.current_version_name));

		assertTrue(text(open(AboutActivity.class), R.id.tv_about_text).contains("版本 1.0"));
		assertPage(open(HelpActivity.class), R.id.webview_help, "help.html", "如何修车？");
		RegisterActivity reg = open(RegisterActivity.class);
		click(reg, R.id.tv_agree_text);
		assertPage(follow(reg, UserProtocolActivity.class), R.id.webview_user_protocol, "user_protocol.htm", "用户协议");
	}

	/**
	 * Feedback is only checked to open from settings. The version check first answers that the app
	 * is up to date; once the server's latest version is set to 2, the same button offers an
	 * update in a PayAlertDialog.
	 */
	@Test
	public void settingsCheckVersionAndDownloadFromServer() throws Exception {
		logIn();
		MainActivity main = open(MainActivity.class);
		click(main, R.id.setting);
		final SettingActivity setting = follow(main, SettingActivity.class);
		click(setting, R.id.feedback);
		follow(setting, FeedbackActivity.class);
		click(setting, R.id.versionUpdate);
		waitFor("the answer", () -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));

		server.setLatestVersion(2, "1.1");
		click(setting, R.id.versionUpdate);
		waitFor("the update offer", () -> ShadowDialog.getLatestDialog() instanceof PayAlertDialog);
		// Accepting the offer starts the download behind a progress dialog, which is the latest
		// dialog right after the click.
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		final Dialog progress = ShadowDialog.getLatestDialog();
		waitFor("the download", () -> !progress.isShowing());
		assertEquals("100%", ((ShadowProgressDialog) shadowOf(progress)).getMessage().toString());
		// the stand-in's archive is not signed like the installed app: refused
		assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void profileOffersTheVersionFoundAtStartAndDownloadsIt() throws Exception {
		// The version is raised before WelcomeActivity opens, so the check at start already finds
		// 1.1. Declining there leaves the profile to show that version and download it.
		server.setLatestVersion(2, "1.1");
		open(WelcomeActivity.class);
		waitFor("the update offer", () -> ShadowDialog.getLatestDialog() instanceof PayAlertDialog);
		ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
		logIn();
		final PersonMassageSettingActivity profile = open(PersonMassageSettingActivity.class);
		waitFor("the version", () -> text(profile, R.id.version_of_service).equals("最新版本1.1"));
		click(profile, R.id.version_update);
		final Dialog progress = ShadowDialog.getLatestDialog();
		waitFor("the download", () -> !progress.isShowing());
		// The profile's progress message puts 正在下载 before the percentage, while the settings
		// download shows the bare 100%.
		assertTrue(((ShadowProgressDialog) shadowOf(progress)).getMessage().toString().startsWith("正在下载100%"));
		// with the network down the download fails: the progress closes and says so
		System.setProperty("base_url", "http://127.0.0.1:1/");
		profile.findViewById(R.id.version_update).performClick();
		// The same progress dialog shows again at once for the retry, so the reference taken
		// earlier still watches it until the failure closes it.
		assertTrue(progress.isShowing());
		waitFor("the failure", () -> !progress.isShowing() && "下载失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * The brand list loads from the server with 13 entries; position 6 is 大众, which goes back to
	 * the profile as its car.
	 */
	@Test
	public void carBrandFromServerGoesToProfile() throws Exception {
		logIn();
		PersonMassageSettingActivity profile = open(PersonMassageSettingActivity.class);
		click(profile, R.id.iv_user_icon);
		final CarBrandsActivity brands = follow(profile, CarBrandsActivity.class);
		final ListView list = (ListView) brands.findViewById(R.id.car_list);
		waitFor("the brands", () -> list.getAdapter() != null);
		assertEquals(13, list.getAdapter().getCount());
		list.performItemClick(null, 6, 6);
		returnResult(profile, brands);
		assertEquals("大众", text(profile, R.id.tv_user_car));
	}

	@Test
	public void cityBannerAndFeedbackFromTheirScreens() throws Exception {
		MainActivity main = home();
		click(main, R.id.submit_bt);
		CityListActivity city = follow(main, CityListActivity.class);
		// The city screen shows the city found by location, and picking it closes the screen.
		assertEquals("上海市", text(city, R.id.gps_city));
		click(city, R.id.layout_city);
		assertTrue(city.isFinishing());

		// Banner pages are found by tag, 0 being the first; clicking it opens that banner's web
		// page.
		main.findViewById(R.id.view_pager).findViewWithTag(0).performClick();
		Banner1Activity banner = follow(main, Banner1Activity.class);
		assertEquals("http://www.promo.example/proms/150907/ratingProm.html",
				shadowOf((WebView) banner.findViewById(R.id.webViewbanner1)).getLastLoadedUrl());

		HelpActivity help = open(HelpActivity.class);
		click(help, R.id.submit_bt);
		FeedbackActivity feedback = follow(help, FeedbackActivity.class);
		// An empty submit is refused with a toast and the screen stays; once text is typed the
		// feedback is accepted and the screen closes.
		click(feedback, R.id.submit_bt);
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
		type(feedback, R.id.feedback_setting, "希望增加洗车服务");
		click(feedback, R.id.submit_bt);
		assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
		assertTrue(feedback.isFinishing());
	}

	/**
	 * Checks that the WebView loaded the asset by its asset URL and that the asset file itself
	 * holds the expected text. The \A delimiter makes Scanner.next() return the whole file at
	 * once.
	 */
	private static void assertPage(Activity a, int webView, String asset, String content) throws Exception {
		assertEquals("file:///android_asset/" + asset, shadowOf((WebView) a.findViewById(webView)).getLastLoadedUrl());
		java.util.Scanner page = new java.util.Scanner(a.getAssets().open(asset), "UTF-8").useDelimiter("\\A");
		assertTrue(page.next().contains(content));
	}
}
