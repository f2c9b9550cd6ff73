/*
 * Robolectric tests that drive the account screens of ActivityMain the way a user does, on the
 * fresh backend that AppTest starts for each test. They type into fields, click, wait for the
 * toast that answers, and then read backend.store to check what was saved. code() takes
 * verification codes from the store and learner() finds a passenger row by phone. Each test starts
 * from the seeded data, so a phone or password changed in one test does not carry into the next.
 */
package com.dalletia.peijia.passenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.dalletia.peijia.passenger.passenger_utils.MD5;
import com.dalletia.peijia.passenger.settings.BundingPhine;
import com.dalletia.peijia.passenger.settings.BundingZfb;
import com.dalletia.peijia.passenger.settings.HangePassword;
import com.dalletia.peijia.passenger.settings.HangePassword2;
import com.dalletia.peijia.passenger.settings.MyProfile;
import com.dalletia.peijia.passenger.settings.SecuritySettings;
import com.dalletia.peijia.passenger.user.ActivityPictureChoice;
import com.dalletia.peijia.passenger.user.Home;
import com.dalletia.peijia.passenger.user.Login;
import com.dalletia.peijia.passenger.user.Register;
import com.dalletia.peijia.passenger.user.SelectSexDialogActivity;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;

/** The learner's account: register, log in and out, passwords, phone, withdraw account, profile. */
public class AccountTest extends AppTest {
	/**
	 * Not among the seeded passengers, so it can register, and the forgot-password screen refuses
	 * it.
	 */
	static final String NEW_PHONE = "13900000009";





	/** Asks for a code on the screen's button and returns the one the stand-in sent to phone. */
	String code(View button, String phone) {
		click(button);
		// The request runs on a background thread, so waitFor keeps the main looper going until
		// the backend has recorded a code for this phone.
		waitFor("a code for " + phone, () -> backend.store.codeOf(phone) != null);
		return backend.store.codeOf(phone);
	}

	Map<String, Object> learner(String phone) {
		// Null when no passenger has this phone, which the tests use to prove that nothing was
		// created.
		return backend.store.find("passenger", "phoneNum", phone);
	}

	@Test
	public void logInRememberAndLogOut() throws Exception {
		ActivityMain main = launchMain();
		waitFor("the Login screen", () -> shown(main) instanceof Login);
		View login = screen(main);
		type(login, R.id.et_phone_num, LEARNER);
		type(login, R.id.et_pwd, "654321");
		// A wrong password gets the error toast and clears the password field, as the next
		// assertion checks.
		clickFor("手机号或密码错误", login.findViewById(R.id.btn_login));
		assertEquals("", text(login, R.id.et_pwd));
		type(login, R.id.et_pwd, LEARNER_PASSWORD);
		click(login.findViewById(R.id.btn_login));
		waitFor("Home", () -> shown(main) instanceof Home);
		MyApp app = (MyApp) main.getApplication();
		// The app keeps the MD5 of the password, not the typed text.
		assertEquals(MD5.makeMD5Str(LEARNER_PASSWORD), app.getCurPassenger().getPassword());

		// the next start: still signed in, the menu names the learner's phone
		ActivityMain next = launchMain();
		waitFor("Home at the next start", () -> shown(next) instanceof Home);
		assertEquals(LEARNER, text(next.getWindow().getDecorView(), R.id.phoneText));

		menu(next, R.id.logoutLayout);
		// Logging out goes straight back to Login with the right-hand title button shown again,
		// the one that opens Register in registerThenLogIn.
		assertTrue(shown(next) instanceof Login);
		assertFalse(app.isLogin());
		assertEquals(View.VISIBLE, next.findViewById(R.id.right_layout).getVisibility());
		View remembered = screen(next);
		assertEquals(LEARNER, text(remembered, R.id.et_phone_num));
		assertEquals(LEARNER_PASSWORD, text(remembered, R.id.et_pwd));

		// not remembered: the next Login shows empty fields
		click(remembered.findViewById(R.id.TextView01));
		click(remembered.findViewById(R.id.btn_login));
		waitFor("Home", () -> shown(next) instanceof Home);
		menu(next, R.id.logoutLayout);
		assertEquals("", text(screen(next), R.id.et_phone_num));
		assertEquals("", text(screen(next), R.id.et_pwd));
	}

	@Test
	public void registerThenLogIn() throws Exception {
		ActivityMain main = launchMain();
		waitFor("the Login screen", () -> shown(main) instanceof Login);
		click(main.findViewById(R.id.right_layout));
		assertTrue(shown(main) instanceof Register);
		View reg = screen(main);
		// A seven-digit number is refused with the format toast. The seeded LEARNER is then
		// refused as already registered, and the store shows that no code was issued for it.
		type(reg, R.id.et_phone_num, "1390000");
		clickFor("请输入正确的手机号码！", reg.findViewById(R.id.btn_get_vercode));
		type(reg, R.id.et_phone_num, LEARNER);
		clickFor("该手机号已注册", reg.findViewById(R.id.btn_get_vercode));
		assertNull(backend.store.codeOf(LEARNER));

		type(reg, R.id.et_phone_num, NEW_PHONE);
		String code = code(reg.findViewById(R.id.btn_get_vercode), NEW_PHONE);
		// Five characters are refused; the six-character password below passes the length check.
		type(reg, R.id.et_pwd, "12345");
		clickFor("请输入长度大于6位的密码！", reg.findViewById(R.id.submitRegister));
		type(reg, R.id.et_pwd, "abc123");
		type(reg, R.id.et_vercode, "123");
		clickFor("请输入正确的短信验证码！", reg.findViewById(R.id.submitRegister));
		type(reg, R.id.et_vercode, code);
		clickFor("阅读并同意 使用协议才能注册", reg.findViewById(R.id.submitRegister));
		click(reg.findViewById(R.id.checkBox1));
		// Picks a code that cannot match the real one: if the backend sent 000000 the test types
		// 111111, otherwise 000000. The backend refuses it and no passenger row is created.
		type(reg, R.id.et_vercode, code.equals("000000") ? "111111" : "000000");
		clickFor("验证码错误", reg.findViewById(R.id.submitRegister));
		assertNull(learner(NEW_PHONE));

		type(reg, R.id.et_vercode, code);
		clickFor("注册成功！", reg.findViewById(R.id.submitRegister));
		assertTrue(shown(main) instanceof Login);
		assertEquals(View.VISIBLE, main.findViewById(R.id.right_layout).getVisibility());
		Map<String, Object> p = learner(NEW_PHONE);
		assertEquals(MD5.makeMD5Str("abc123"), p.get("password"));
		// Registration also creates an account row linked by the new passenger's id.
		assertNotNull(backend.store.find("account", "passengerId", p.get("id")));

		loginAs(NEW_PHONE, "abc123");
		assertEquals(NEW_PHONE, ((MyApp) main.getApplication()).getCurPassenger().getPhoneNum());
	}

	/** Code, then new password, on HangePassword and HangePassword2; leaves the screen before HangePassword. */
	void resetPassword(ActivityMain main, String phone, String password) {
		// Expects the first password step to be showing; after the second step it checks that the
		// store holds the MD5 of the new password.
		View first = screen(main);
		type(first, R.id.et_phone_num, phone);
		String code = code(first.findViewById(R.id.btn_vercode), phone);
		type(first, R.id.et_vercode, code);
		click(first.findViewById(R.id.btn_next));
		waitFor("HangePassword2", () -> shown(main) instanceof HangePassword2);
		View second = screen(main);
		type(second, R.id.et_new_pwd, password);
		type(second, R.id.et_chk_new_pwd, password);
		clickFor("修改成功！", second.findViewById(R.id.btn_next));
		assertEquals(MD5.makeMD5Str(password), learner(phone).get("password"));
	}

	@Test
	public void forgotPassword() throws Exception {
		ActivityMain main = launchMain();
		waitFor("the Login screen", () -> shown(main) instanceof Login);
		click(screen(main).findViewById(R.id.tv_forgot_password));
		assertTrue(shown(main) instanceof HangePassword);
		// The same HangePassword screen serves both flows; its title tells forgot-password apart
		// from the settings change in withdrawAccountThenPasswordChange.
		assertEquals("忘记密码", text(main.getWindow().getDecorView(), R.id.tv_title));
		View first = screen(main);
		type(first, R.id.et_phone_num, NEW_PHONE);
		clickFor("手机号未注册", first.findViewById(R.id.btn_vercode));
		type(first, R.id.et_phone_num, LEARNER);
		String code = code(first.findViewById(R.id.btn_vercode), LEARNER);
		type(first, R.id.et_vercode, code.equals("000000") ? "111111" : "000000");
		clickFor("验证码错误", first.findViewById(R.id.btn_next));
		assertEquals("", text(first, R.id.et_vercode));
		type(first, R.id.et_vercode, code);
		click(first.findViewById(R.id.btn_next));
		waitFor("HangePassword2", () -> shown(main) instanceof HangePassword2);
		View second = screen(main);
		type(second, R.id.et_new_pwd, "654321");
		// The confirmation differs by one digit, so the mismatch toast comes first.
		type(second, R.id.et_chk_new_pwd, "654320");
		clickFor("新密码输入不一致！！", second.findViewById(R.id.btn_next));
		type(second, R.id.et_chk_new_pwd, "654321");
		clickFor("修改成功！", second.findViewById(R.id.btn_next));
		assertEquals(MD5.makeMD5Str("654321"), learner(LEARNER).get("password"));
		assertTrue(shown(main) instanceof Login);

		View login = screen(main);
		type(login, R.id.et_phone_num, LEARNER);
		type(login, R.id.et_pwd, LEARNER_PASSWORD);
		// After the reset the old password is refused and the new one logs in.
		clickFor("手机号或密码错误", login.findViewById(R.id.btn_login));
		loginAs(LEARNER, "654321");
	}

	@Test
	public void withdrawAccountThenPasswordChange() throws Exception {
		ActivityMain main = loginAs(LEARNER, LEARNER_PASSWORD);
		// This menu item opens SecuritySettings, whose withdraw line starts with the unbound
		// label.
		menu(main, R.id.peilian_order_lv);
		assertTrue(shown(main) instanceof SecuritySettings);
		View settings = screen(main);
		assertEquals("未绑定", text(settings, R.id.submitText));

		click(settings.findViewById(R.id.zfbLayout));
		View zfb = screen(main);
		clickFor("支付宝账号不能为空！", zfb.findViewById(R.id.btn_login));
		type(zfb, R.id.et_account, "xiaoli@example.com");
		type(zfb, R.id.et_name, "李明");
		clickFor("提交成功！", zfb.findViewById(R.id.btn_login));
		// The unbound label hides only once the settings screen has reloaded the account, so the
		// test waits instead of asserting.
		waitFor("the bound account", () -> settings.findViewById(R.id.submitText).getVisibility() == View.GONE);

		// editing shows the stored account and changes it in place
		click(settings.findViewById(R.id.zfbLayout));
		assertTrue(shown(main) instanceof BundingZfb);
		View edit = screen(main);
		assertEquals("xiaoli@example.com", text(edit, R.id.et_account));
		type(edit, R.id.et_name, "李小明");
		clickFor("提交成功！", edit.findViewById(R.id.btn_login));
		// Submitting again from the edit screen updates the same row: the store still holds one
		// withdraw row, of type A, with the new name.
		assertEquals(1, backend.store.select("withdraw", x -> true).size());
		Map<String, Object> w = backend.store.find("withdraw", "passengerId", 1);
		assertEquals("A", w.get("withdrawType"));
		assertEquals("李小明", w.get("withdrawAcountName"));

		// after a password change the learner's later calls still pass
		click(settings.findViewById(R.id.passwordLayout));
		assertEquals("修改密码", text(main.getWindow().getDecorView(), R.id.tv_title));
		resetPassword(main, LEARNER, "654321");
		// The logged-in passenger held in MyApp now carries the new MD5 as well.
		assertEquals(MD5.makeMD5Str("654321"), ((MyApp) main.getApplication()).getCurPassenger().getPassword());
		menu(main, R.id.peilian_order_lv);
		View again = screen(main);
		// Reopening builds a new settings view, which must load the bound account again.
		assertTrue(again != settings);
		waitFor("the account listed again", () -> again.findViewById(R.id.submitText).getVisibility() == View.GONE);
	}

	@Test
	public void changePhone() throws Exception {
		ActivityMain main = loginAs(LEARNER, LEARNER_PASSWORD);
		menu(main, R.id.peilian_order_lv);
		click(screen(main).findViewById(R.id.sjhLayout));
		assertTrue(shown(main) instanceof BundingPhine);
		View v = screen(main);
		String oldCode = code(v.findViewById(R.id.btn_get_vercode), LEARNER);
		type(v, R.id.etPhoneNum2, "13800000002");
		// A seeded phone is refused as the new number: no code is issued, and its button stays
		// enabled because no countdown starts.
		clickFor("该手机号已注册", v.findViewById(R.id.btn_get_vercode2));
		assertNull(backend.store.codeOf("13800000002"));
		assertTrue(v.findViewById(R.id.btn_get_vercode2).isEnabled());
		type(v, R.id.etPhoneNum2, NEW_PHONE);
		String newCode = code(v.findViewById(R.id.btn_get_vercode2), NEW_PHONE);
		// each code's button counts down on its own and can ask again after two minutes
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
		assertTrue(v.findViewById(R.id.btn_get_vercode).isEnabled());
		type(v, R.id.et_validate, oldCode);
		type(v, R.id.et_new_validate, newCode);
		type(v, R.id.et_pwd, "654321");
		// Both codes are right but the password is wrong, so only the password toast comes back.
		clickFor("密码错误", v.findViewById(R.id.btn_login));
		type(v, R.id.et_pwd, LEARNER_PASSWORD);
		clickFor("更绑成功！", v.findViewById(R.id.btn_login));
		// The new phone belongs to the same passenger row, id 1, not to a new one.
		assertEquals(1L, learner(NEW_PHONE).get("id"));
		assertEquals(NEW_PHONE, ((MyApp) main.getApplication()).getCurPassenger().getPhoneNum());

		menu(main, R.id.logoutLayout);
		// Logging in with the new phone and the unchanged password shows that the change reached
		// the backend.
		loginAs(NEW_PHONE, LEARNER_PASSWORD);
	}

	@Test
	public void myProfileSexAndPhoto() throws Exception {
		// The second seeded learner already has a nickname, sex and real name, and a real name
		// that is already set leaves its field disabled.
		ActivityMain main = loginAs("13800000002", "888888");
		menu(main, R.id.myProfileLayout);
		assertTrue(shown(main) instanceof MyProfile);
		View v = screen(main);
		assertEquals("小张", text(v, R.id.et_name));
		assertEquals("女", text(v, R.id.genderText));
		assertEquals("张晓燕", text(v, R.id.et_realName));
		assertFalse(v.findViewById(R.id.et_realName).isEnabled());
		type(v, R.id.et_name, "张同学");
		click(v.findViewById(R.id.sexLayout));
		// The request intent is read with peek before follow takes it off the queue, so the result
		// can be handed back to that same request.
		Intent ask = shadowOf(main).peekNextStartedActivityForResult().intent;
		SelectSexDialogActivity sex = follow(main, SelectSexDialogActivity.class);
		// The dialog's result is passed back through receiveResult; the screen then shows the new
		// sex and the store keeps it as 1.
		click(sex.findViewById(R.id.confirm));
		shadowOf(main).receiveResult(ask, shadowOf(sex).getResultCode(), shadowOf(sex).getResultIntent());
		idle();
		assertEquals("男", text(v, R.id.genderText));
		clickFor("提交成功！", v.findViewById(R.id.btn_login));
		Map<String, Object> p = learner("13800000002");
		assertEquals("张同学", p.get("name"));
		assertEquals("1", p.get("sex"));
		assertEquals("张晓燕", p.get("realName"));

		// a photo from the gallery is uploaded, stored and shown back from the stand-in
		click(v.findViewById(R.id.avatarLayout));
		ActivityPictureChoice pick = follow(main, ActivityPictureChoice.class);
		click(pick.findViewById(R.id.btn_choose));
		Intent gallery = shadowOf(pick).peekNextStartedActivityForResult().intent;
		// A 6 x 6 bitmap's width tells it apart from any other image when it is shown back.
		Bitmap photo = Bitmap.createBitmap(6, 6, Bitmap.Config.ARGB_8888);
		shadowOf(pick).receiveResult(gallery, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		waitFor("the upload", () -> "上传成功！".equals(lastToast()));
		// The upload stores a file under some name; both the passenger row and the passenger in
		// MyApp must point at it.
		String name = String.valueOf(learner("13800000002").get("picPath"));
		assertEquals(name, ((MyApp) main.getApplication()).getCurPassenger().getPicPath());
		assertNotNull(backend.store.find("file", "name", name));
		ImageView icon = v.findViewById(R.id.iconImage);
		// The photo is fetched back, so the icon shows a 6-pixel-wide bitmap only once that
		// download is done.
		waitFor("the photo shown back", () -> icon.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth() == 6);
	}

	@Test
	public void myProfileKeepsRealNameAndId() throws Exception {
		// Both values are typed in and saved here; the next visit must show them with the id field
		// locked.
		ActivityMain main = loginAs(LEARNER, LEARNER_PASSWORD);
		menu(main, R.id.myProfileLayout);
		View v = screen(main);
		type(v, R.id.et_realName, "李明");
		type(v, R.id.et_idf, "520102199001011234");
		clickFor("提交成功！", v.findViewById(R.id.btn_login));
		assertEquals("李明", learner(LEARNER).get("realName"));
		assertEquals("520102199001011234", learner(LEARNER).get("identity"));

		// shown, and fixed, at the next visit
		main.onBackPressed();
		// idle lets the back press pop the profile screen before the menu is used again.
		idle();
		menu(main, R.id.myProfileLayout);
		View again = screen(main);
		assertTrue(again != v);
		assertEquals("李明", text(again, R.id.et_realName));
		assertEquals("520102199001011234", text(again, R.id.et_idf));
		assertFalse(again.findViewById(R.id.et_idf).isEnabled());
	}
}
