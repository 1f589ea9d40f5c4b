package com.evberio.dailyhoroscope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import com.sun.net.httpserver.HttpServer;
import horoscopeservice.HoroscopeServer;
import java.net.InetSocketAddress;
import java.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DailyHoroscopeTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Checks first that the launcher intent opens DateOfBirth, then sets the picker, clicks the
	 * button and returns the SunSign extra of the intent the click started; month is zero-based,
	 * as in DatePicker.
	 */
	private String signFor(int month, int day) {
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertEquals(DateOfBirth.class.getName(), launch.getComponent().getClassName());
		DateOfBirth activity = buildActivity(DateOfBirth.class, launch).setup().get();
		((DatePicker) activity.findViewById(R.id.date_of_birth)).updateDate(1990, month, day);
		activity.findViewById(R.id.show_horoscope).performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(TodayHoroscope.class.getName(), started.getComponent().getClassName());
		return started.getStringExtra("SunSign");
	}

	private TodayHoroscope start(String sign) {
		Intent intent = new Intent(context, TodayHoroscope.class).putExtra("SunSign", sign);
		return buildActivity(TodayHoroscope.class, intent).setup().get();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Polls at most 150 times, 100 ms apart (about 15 seconds), until tvdisplay has text or any
	 * toast exists, idling the main looper each round so that posted results run; on timeout it
	 * simply returns and the caller's asserts then fail.
	 */
	private static void awaitAnswer(Activity activity) throws Exception {
		for (int i = 0; i < 150 && text(activity, R.id.tvdisplay).isEmpty() && ShadowToast.getLatestToast() == null; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void launcherOpensTodayHoroscopeWithTheSignOfThePickedDate() {
		// April is month 3 with LAST_DAYS 20, so April 20 stays Aries and April 21 becomes Taurus;
		// December 25 passes 22 into the trailing Capricorn, and January 10 keeps index 0.
		assertEquals("Aries", signFor(3, 20));
		assertEquals("Taurus", signFor(3, 21));
		assertEquals("Capricorn", signFor(11, 25));
		assertEquals("Capricorn", signFor(0, 10));
	}

	@Test
	public void showsTheSignAndTodaysHoroscopeFromTheServer() throws Exception {
		HttpServer server = HoroscopeServer.start();
		try {
			TodayHoroscope activity = start("Aries");
			assertEquals("Aries", text(activity, R.id.horoscope_sign_text));
			assertEquals("(March 21st to April 20th)", text(activity, R.id.tv_sign_heading));
			ImageView picture = (ImageView) activity.findViewById(R.id.horoscope_sign);
			assertEquals(R.drawable.aries, shadowOf(picture.getDrawable()).getCreatedFromResId());
			awaitAnswer(activity);
			assertEquals("Today " + LocalDate.now() + ":", text(activity, R.id.horoscope_date_heading));
			assertTrue(text(activity, R.id.tvdisplay).endsWith(" day for aries."));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void offlineShowsTheInternetToast() {
		shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		start("Leo");
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("You need Internet connection"));
	}

	@Test
	public void serverFailureShowsTheToastAndCloses() throws Exception {
		// An HttpServer with no contexts answers every request with 404, so the app's request
		// fails and the activity is expected to toast and finish.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.start();
		try {
			TodayHoroscope activity = start("Leo");
			awaitAnswer(activity);
			assertEquals("Unknown issue kindly check later", ShadowToast.getTextOfLatestToast());
			assertTrue(activity.isFinishing());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void adBannerIsHiddenOnlyWhenAdsAreRemoved() {
		assertEquals(View.VISIBLE, start("Leo").findViewById(R.id.adView2).getVisibility());
		// commit writes synchronously, so the second TodayHoroscope reads the flag, while the
		// first one, built before it, saw the flag unset.
		context.getSharedPreferences("myPrefs", Context.MODE_PRIVATE).edit().putBoolean("remove.advertisements", true).commit();
		assertEquals(View.INVISIBLE, start("Leo").findViewById(R.id.adView2).getVisibility());
	}

	@Test
	public void menuOpensDateOfBirth() {
		TodayHoroscope activity = start("Leo");
		shadowOf(activity).clickMenuItem(R.id.change_horoscope_menu);
		assertEquals(DateOfBirth.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backAnswersOkAndCloses() {
		TodayHoroscope activity = start("Leo");
		activity.onBackPressed();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());
		// Called directly so the test can check that the dialog the activity showed is no longer
		// showing once the activity is destroyed.
		activity.onDestroy();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
