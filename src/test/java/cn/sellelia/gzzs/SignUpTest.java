/*
 * Runs the two sign-up screens: SignUpGbActivity when Global.isgb is true and SignUpMbActivity
 * otherwise. Each submits a resident ID to the portal and, on success, stores user name and
 * password in DemoApplication and starts MainActivity. Refusals are seen through toasts. A request
 * that was never sent shows as Global.requestkey left as the test set it. SfzhValidate's ID rules
 * are also checked directly.
 */
package cn.sellelia.gzzs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;

import cn.sellelia.gzzs.common.Global;
import cn.sellelia.gzzs.common.Md5;
import cn.sellelia.gzzs.common.SfzhValidate;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The GB and MB sign-up screens against the portal stand-in. */
public class SignUpTest extends AppTest {
	/**
	 * The range toast built from min_age and max_age in Global.timeconfig, as mbBirthDateRules
	 * sets them.
	 */
	private static final String RANGE = "出生日期只能在'2005-09-01'至'2012-08-31'的范围内！";

	private static void assertStarted(Class<?> c, Intent i) {
		assertEquals(c.getName(), i.getComponent().getClassName());
	}

	/** GB: a valid resident ID signs up (password its last four, MD5), is stored and opens MainActivity; "to login" goes back. */
	@Test
	public void gbSignUp() {
		Global.isgb = true;
		SignUpGbActivity a = Robolectric.buildActivity(SignUpGbActivity.class).setup().get();
		// settle(200) lets the screen finish its start-up work before input.
		settle(200);
		((EditText) a.findViewById(R.id.zc_xhsfzjh)).setText("440106201103150017");
		a.gblogin(null);
		settle(1000);
		assertStarted(MainActivity.class, nextStarted());
		assertEquals("440106201103150017", DemoApplication.getInstance().getUserName());
		assertEquals(Md5.MD5("0017"), DemoApplication.getInstance().getPassword());
		a.findViewById(R.id.tv_tologin).performClick();
		Intent i = nextStarted();
		assertStarted(LoginActivity.class, i);
		// The default of true makes the check fail if the islogin extra is missing.
		assertFalse(i.getBooleanExtra("islogin", true));
	}

	/** GB refuses a wrong check character with its toast and sends nothing; the ID rules: check character, real past birth date, 15 digits. */
	@Test
	public void residentIdRules() {
		Global.isgb = true;
		// Set before the attempt, so finding it unchanged afterwards shows that no request went
		// out.
		Global.requestkey = "";
		SignUpGbActivity a = Robolectric.buildActivity(SignUpGbActivity.class).setup().get();
		settle(200);
		((EditText) a.findViewById(R.id.zc_xhsfzjh)).setText("440106201103150018");
		a.gblogin(null);
		assertEquals("身份证号码验证错误,请确认！", ShadowToast.getTextOfLatestToast());
		settle(300);
		assertEquals("", Global.requestkey);
		assertTrue(SfzhValidate.isValidatedAllIdcard("11010519491231002x"));
		assertFalse(SfzhValidate.isValidatedAllIdcard("440106201102300017")); // 30 February
		assertFalse(SfzhValidate.isValidatedAllIdcard("440106209901010011")); // not yet born
		// The 15-digit form is a 6-digit area, a two-digit year, month, day and three digits: 49,
		// 12, 31 passes, and month 13 fails.
		assertTrue(SfzhValidate.isValidatedAllIdcard("440106491231002"));
		assertFalse(SfzhValidate.isValidatedAllIdcard("440106491331002"));
	}

	/** MB (isgb false): isreg on the login screen goes on to it; a valid ID fills the birth date and signs up (plain password). */
	@Test
	public void mbSignUp() throws Exception {
		Global.isgb = false;
		// With isreg, the login screen goes on to the MB sign-up, which is opened from the start
		// queue.
		LoginActivityTest.login(true);
		SignUpMbActivity a = open(nextStarted());
		settle(200);
		((EditText) a.findViewById(R.id.zc_xhsfzjh)).setText("440106200912310020");
		// The birth date is taken from digits 7 to 14 of the ID: 20091231 becomes 2009-12-31.
		assertEquals("2009-12-31", ((EditText) a.findViewById(R.id.xhcsrq)).getText().toString());
		a.login(null);
		settle(1000);
		assertStarted(MainActivity.class, nextStarted());
		assertEquals("440106200912310020", DemoApplication.getInstance().getUserName());
		// MB stores the last four digits as they are, where GB stores their MD5.
		assertEquals("0020", DemoApplication.getInstance().getPassword());
	}

	/** MB birth date: an ID's date outside min_age..max_age is refused; another ID type needs a date, picked as yyyy-MM-dd and range-checked. */
	@Test
	public void mbBirthDateRules() throws Exception {
		Global.isgb = false;
		Global.requestkey = "";
		Global.timeconfig = new JSONObject("{'min_age':'2005-09-01','max_age':'2012-08-31'}");
		SignUpMbActivity a = Robolectric.buildActivity(SignUpMbActivity.class).setup().get();
		settle(200);
		EditText id = (EditText) a.findViewById(R.id.zc_xhsfzjh), date = (EditText) a.findViewById(R.id.xhcsrq);
		// AppstartTest.ID carries a birth date outside the configured range, so the range toast
		// comes back.
		id.setText(AppstartTest.ID);
		a.login(null);
		assertEquals(RANGE, ShadowToast.getTextOfLatestToast());
		((Spinner) a.findViewById(R.id.sfzjh)).setSelection(5);
		settle(200);
		id.setText("E12345678");
		date.setText("");
		a.login(null);
		assertEquals("出生日期不能为空！", ShadowToast.getTextOfLatestToast());
		date.performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) d.findViewById(R.id.datepicker)).updateDate(2000, 0, 2);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle(100);
		assertEquals("2000-01-02", date.getText().toString());
		a.login(null);
		assertEquals(RANGE, ShadowToast.getTextOfLatestToast());
		settle(300);
		assertEquals("", Global.requestkey);
	}

	/** One Enter in the GB ID field or the MB birth-date field runs the login once: one empty-ID toast each. */
	@Test
	public void enterLogsInOnce() {
		Global.isgb = true;
		SignUpGbActivity g = Robolectric.buildActivity(SignUpGbActivity.class).setup().get();
		// Counts from n: one Enter on the empty GB ID field adds one toast, and one in the MB
		// birth-date field adds one more. Running login twice per Enter would break both counts.
		int n = ShadowToast.shownToastCount();
		enter(g.findViewById(R.id.zc_xhsfzjh));
		assertEquals(n + 1, ShadowToast.shownToastCount());
		Global.isgb = false;
		SignUpMbActivity m = Robolectric.buildActivity(SignUpMbActivity.class).setup().get();
		enter(m.findViewById(R.id.xhcsrq));
		assertEquals(n + 2, ShadowToast.shownToastCount());
	}
}
