/*
 * Covers sign-in by SMS code and what follows it. A new user signs in with the code taken from an
 * incoming SMS, sets a nickname and car, and the home screen then shows the nickname. A wrong
 * code, an unchecked agreement and a taken nickname are refused. Both logout buttons end the
 * session and the chat login. SMS messages arrive as SMS_RECEIVED broadcasts built by sms(), and
 * saved values are read back through SPUtils with pref().
 */
package com.weltelor.chenaxiu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.easemob.chat.EMChatManager;
import com.weltelor.chenaxiu.activity.CarBrandsActivity;
import com.weltelor.chenaxiu.activity.CarSelectActivity;
import com.weltelor.chenaxiu.activity.MainActivity;
import com.weltelor.chenaxiu.activity.NickNameActivity;
import com.weltelor.chenaxiu.activity.PersonMassageSettingActivity;
import com.weltelor.chenaxiu.activity.RegisterActivity;
import com.weltelor.chenaxiu.activity.SettingActivity;
import com.weltelor.chenaxiu.controller.HXSDKHelper;
import com.weltelor.chenaxiu.utils.SPUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

/** Sign-in by SMS code, the profile (nickname, car) and logout. */
public class SignInTest extends AppTest {
	/**
	 * The number that signs in; the server keeps the last code sent to it, read back with
	 * lastAuthCode.
	 */
	private static final String PHONE = "13512345678";

	@Test
	public void newUserSignsInCompletesProfileAndHomeShowsNickname() throws Exception {
		MainActivity main = open(MainActivity.class);
		click(main, R.id.layout_refuel);
		final RegisterActivity reg = follow(main, RegisterActivity.class);
		enterCode(reg, PHONE);
		sms("【银行】您尾号1234的卡支出500元"); // another SMS: neither read nor logged
		// No log line may hold text from the unrelated SMS.
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			assertFalse(item.msg, String.valueOf(item.msg).contains("尾号1234"));
		}
		sms("【车哪修】您的验证码是：" + server.lastAuthCode(PHONE)); // the app fills the code in from the SMS
		click(reg, R.id.bt_login);
		// Sign-in finishes the register screen and opens the profile; user_id is saved as a
		// string, hence the parse.
		waitFor("the login", reg::isFinishing);
		final PersonMassageSettingActivity profile = follow(reg, PersonMassageSettingActivity.class);
		final int id = Integer.parseInt(pref("user_id"));
		// Sign-in also binds a push device id and logs into chat under the customer's imUserName;
		// these may complete after the screen closes, hence the wait.
		waitFor("push id bound and chat logged in", () -> server.customer(id).getString("deviceId") != null
				&& server.customer(id).getString("imUserName").equals(EMChatManager.getInstance().getCurrentUser()));
		assertEquals(PHONE, text(profile, R.id.tv_user_phone));

		click(profile, R.id.layout_user_infos);
		final NickNameActivity nick = follow(profile, NickNameActivity.class);
		type(nick, R.id.editText_nickname, "新车主");
		click(nick, R.id.submit_bt);
		waitFor("the nickname checked", nick::isFinishing);
		// The nickname screen closes only after the server accepts the name; its result is then
		// passed to the profile.
		returnResult(profile, nick);
		assertEquals("新车主", text(profile, R.id.tv_user_name));

		click(profile, R.id.layout_user_car);
		// Car choice 4 gives brand 大众 with series 舒适版, shown joined by a dot and saved as two
		// separate fields.
		pickCar(follow(profile, CarSelectActivity.class), 4);
		assertEquals("大众.舒适版", text(profile, R.id.tv_user_car));

		click(profile, R.id.submit_bt);
		waitFor("the profile saved", profile::isFinishing);
		JSONObject c = server.customer(id);
		assertEquals("新车主", c.getString("nickName"));
		assertEquals("大众", c.getString("carBrand"));
		assertEquals("舒适版", c.getString("carSerie"));
		// Resuming main makes it read the saved nickname, which did not exist when main was
		// opened.
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
		assertEquals("新车主", text(main, R.id.my_nickname));

		// a brand from the server's list (car logo) replaces the car and its series
		PersonMassageSettingActivity again = open(PersonMassageSettingActivity.class);
		click(again, R.id.iv_user_icon);
		final CarBrandsActivity brands = follow(again, CarBrandsActivity.class);
		final ListView list = (ListView) brands.findViewById(R.id.car_list);
		waitFor("the brands", () -> list.getAdapter() != null);
		// Position 7 is 丰田; picking a brand alone clears the saved series, so carSerie comes back
		// null.
		list.performItemClick(null, 7, 7);
		returnResult(again, brands);
		click(again, R.id.submit_bt);
		waitFor("the car saved", again::isFinishing);
		assertEquals("丰田", server.customer(id).getString("carBrand"));
		assertNull(server.customer(id).getString("carSerie"));
		assertEquals("丰田", text(open(PersonMassageSettingActivity.class), R.id.tv_user_car));
	}

	@Test
	public void wrongCodeUncheckedAgreementAndTakenNicknameAreRefused() throws Exception {
		final RegisterActivity reg = open(RegisterActivity.class);
		enterCode(reg, PHONE);
		// 12345 is refused as a wrong code.
		type(reg, R.id.validate_code, "12345");
		click(reg, R.id.bt_login);
		waitFor("the refusal", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		((CheckBox) reg.findViewById(R.id.checkbox_agree)).setChecked(false);
		// With the agreement unchecked, even the right code is refused on the device before
		// anything is saved, so uuid stays empty.
		type(reg, R.id.validate_code, server.lastAuthCode(PHONE));
		click(reg, R.id.bt_login);
		assertEquals("请同意车哪修用户协议", ShadowToast.getTextOfLatestToast());
		assertFalse(reg.isFinishing());
		assertEquals("", pref("uuid"));

		logIn();
		NickNameActivity nick = open(NickNameActivity.class);
		type(nick, R.id.editText_nickname, "老王");
		click(nick, R.id.submit_bt);
		// This name already belongs to another customer in the server's data, so the screen stays
		// open.
		waitFor("the taken nickname", () -> "该昵称已被注册！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(nick.isFinishing());
	}

	@Test
	public void profileAndSettingsLogOut() throws Exception {
		// Runs the same checks for the profile's exit button and then the settings exit, logging
		// in again each pass because the first pass ends logged out.
		for (int screen = 0; screen < 2; screen++) {
			logIn();
			logInToChat();
			assertTrue(HXSDKHelper.getInstance().isLogined());
			Activity a = screen == 0 ? open(PersonMassageSettingActivity.class) : open(SettingActivity.class);
			click(a, screen == 0 ? R.id.exit_system : R.id.exit);
			// Logging out returns to RegisterActivity and clears both the saved uuid and the chat
			// session.
			assertEquals(RegisterActivity.class.getName(), started(a));
			assertEquals("", pref("uuid"));
			assertFalse(HXSDKHelper.getInstance().isLogined());
		}
	}

	/** The SMS with this text reaches the phone (a GSM SMS-DELIVER, in UCS-2). */
	private static void sms(String text) throws Exception {
		// The text is encoded as big-endian UTF-16. The header written next ends with the body's
		// length in bytes, taken from this array.
		byte[] body = text.getBytes("UTF-16BE");
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(new byte[] { 0, 4, 4, (byte) 0x81, 0x01, 0x56, 0, 8, 0x51, 0x10, 0x10, 0, 0, 0, 0, (byte) body.length });
		pdu.write(body);
		// The message goes out as a broadcast carrying one PDU in the pdus extra, the form SMS
		// receivers read; idle() is then called so the app handles it before the caller goes on.
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[] { pdu.toByteArray() }));
		idle();
	}

	private static String pref(String key) {
		// A missing key reads as the empty string, which the tests expect after logout or a
		// refused sign-in.
		return (String) SPUtils.getInstance().get(key, "");
	}
}
