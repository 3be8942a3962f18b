package com.weltelor.chenaxiu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;

import com.weltelor.chenaxiu.activity.AboutActivity;
import com.weltelor.chenaxiu.activity.HelpActivity;
import com.weltelor.chenaxiu.activity.MainActivity;
import com.weltelor.chenaxiu.activity.RegisterActivity;
import com.weltelor.chenaxiu.activity.WelcomeActivity;
import com.weltelor.chenaxiu.utils.SPUtils;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** The start: the launcher screen leads to home; the README's start command runs this class. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTest {

	private MainActivity start() throws Exception {
		final WelcomeActivity welcome = open(WelcomeActivity.class);
		waitFor("the home screen to start", () -> shadowOf(welcome).peekNextStartedActivity() != null);
		final MainActivity main = follow(welcome, MainActivity.class);
		waitFor("the located city", () -> text(main, R.id.submit_bt).length() > 0);
		return main;
	}

	@Test
	public void startShowsHomeWithLocatedCity() throws Exception {
		MainActivity main = start();
		assertEquals("上海市", text(main, R.id.submit_bt));
		assertEquals("车哪修", text(main, R.id.title));
		View root = main.getWindow().getDecorView();
		System.out.println("Home screen shows:" + shown(main.findViewById(R.id.activity_home_content)));
		Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		File file = new File("target/home.png");
		FileOutputStream out = new FileOutputStream(file);
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Picture of the home screen: " + file.getAbsolutePath());
	}

	@Test
	public void loggedInStartRefreshesProfile() throws Exception {
		logIn();
		logInToChat();
		start();
		SPUtils sp = SPUtils.getInstance();
		assertEquals(server.customer(1).getString("nickName"), sp.get("user_nickname", ""));
		assertEquals(server.customer(1).getString("mobilePhone"), sp.get("phone", ""));
	}

	@Test
	public void unknownUuidAsksToLogInAgain() throws Exception {
		logIn();
		SPUtils.getInstance().put("uuid", "no-such-uuid");
		logInToChat();
		open(WelcomeActivity.class);
		waitFor("the re-login dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		String shown = shown(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		assertTrue(shown, shown.contains("请重新登录"));
	}

	@Test
	public void drawerEntriesLeadWhereTheCodeSays() throws Exception {
		final MainActivity main = start();
		click(main, R.id.left_image);
		final DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawerlayout);
		// the host draws no frames: run the drawer's slide as drawing would
		waitFor("the drawer to open", () -> {
			drawer.computeScroll();
			return drawer.isDrawerOpen(Gravity.LEFT);
		});
		int[] needLogin = {R.id.layout_refuel, R.id.repair_record, R.id.gas_record, R.id.im_history, R.id.my_appoint, R.id.setting};
		for (int id : needLogin) {
			click(main, id);
			assertEquals(RegisterActivity.class.getName(), started(main));
		}
		click(main, R.id.about);
		assertEquals(AboutActivity.class.getName(), started(main));
		click(main, R.id.help);
		assertEquals(HelpActivity.class.getName(), started(main));
	}
}
