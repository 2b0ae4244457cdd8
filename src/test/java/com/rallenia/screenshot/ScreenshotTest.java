/*
 * Robolectric tests click items on the settings screen and check the service starts and stops,
 * notifications, market intents and ad callbacks that follow. Further tests drive the two service
 * triggers and refuse capture consent. The shadow application queues started services and
 * activities, and each assertion takes the next entry in order. Ad loads report through onAdLoaded
 * only after the main looper runs the posted callback.
 */
package com.rallenia.screenshot;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.hardware.*;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ScreenshotTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowApplication sa = shadowOf(app);
	private SettingActivity a;

	/* Opened as the launcher opens it */
	private void launch() {
		Intent i = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		a = Robolectric.buildActivity(SettingActivity.class, i).setup().get();
		// Setting up the settings activity starts the service, so every test that launches sees
		// this start first.
		assertIs(ScreenShotService.class, sa.getNextStartedService());
	}

	private void click(int position) {
		// Positions follow the list order: 0 toggles the service, 1 the floating button, 3 the
		// notification, and 4 opens the rating dialog.
		a.getListView().performItemClick(null, position, 0);
	}

	private static void assertIs(Class<?> c, Intent i) {
		assertEquals(c.getName(), i.getComponent().getClassName());
	}

	private void assertEnabled(boolean on) {
		// The tests expect both trigger settings to be enabled and disabled together with the
		// service switch.
		assertEquals(on, a.findPreference("float_view_set").isEnabled());
		assertEquals(on, a.findPreference("shake_set").isEnabled());
	}

	@Test
	public void launchShowsSettingsAndBanner() {
		launch();
		assertEquals(5, a.getListView().getAdapter().getCount());
		assertNotNull(a.findViewById(R.id.adView));
		assertEnabled(true);
	}

	@Test
	public void startSetStopsAndStartsService() {
		launch();
		click(0);
		assertIs(ScreenShotService.class, sa.getNextStoppedService());
		assertEnabled(false);
		click(0);
		assertIs(ScreenShotService.class, sa.getNextStartedService());
		assertEnabled(true);
	}

	@Test
	public void floatViewSetRestartsService() {
		launch();
		click(1);
		assertIs(ScreenShotService.class, sa.getNextStoppedService());
		// Changing the button setting must stop the service and then start it, because settings
		// are read only in onCreate.
		assertIs(ScreenShotService.class, sa.getNextStartedService());
	}

	@Test
	public void notificationSnapPostsAndCancels() {
		launch();
		ShadowNotificationManager nm = shadowOf(app.getSystemService(NotificationManager.class));
		click(3);
		// The posted notification's pending intent must open the capture activity, and a second
		// click must leave no notification.
		assertIs(NotificationSnapActivity.class,
				shadowOf(nm.getAllNotifications().get(0).contentIntent).getSavedIntent());
		click(3);
		assertEquals(0, nm.size());
	}

	@Test
	public void ratingOpensStorePageAndSearch() {
		launch();
		click(4);
		// Item 0 of the rating dialog opens the store page, and item 1 searches by the package
		// prefix.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent page = sa.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("market://details?id=com.rallenia.screenshot", page.getDataString());
		click(4);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("market://search?q=com.rallenia", sa.getNextStartedActivity().getDataString());
	}

	@Test
	public void adsLoadAndInterstitialShows() {
		launch();
		// After setup the test expects two onAdLoaded log entries, and the interstitial no longer
		// reporting itself as loaded.
		assertEquals(2, ShadowLog.getLogsForTag("onAdLoaded").size());
		assertFalse(ReflectionHelpers.<InterstitialAd>getField(a, "interstitial").isLoaded());
	}

	/* The service as serviceOpen starts it, with one setting on */
	private ServiceController<ScreenShotService> open(String key) {
		// commit writes synchronously, so the service's onCreate reads the new value.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(key, true).commit();
		ScreenShotService.serviceOpen(app);
		// Builds the service from the intent that serviceOpen queued and runs only onCreate.
		return Robolectric.buildService(ScreenShotService.class, sa.getNextStartedService()).create();
	}

	private void assertSnap() {
		Intent i = sa.getNextStartedActivity();
		assertIs(NotificationSnapActivity.class, i);
		// Starting an activity from a service context needs this flag.
		assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void floatingButtonSnapsAndGoesWithService() {
		ServiceController<ScreenShotService> c = open("float_view_set");
		ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(android.view.WindowManager.class));
		// The floating button is the only view added to the window manager.
		wm.getViews().get(0).performClick();
		assertSnap();
		c.destroy();
		assertTrue(wm.getViews().isEmpty());
	}

	@Test
	public void shakeSnapsAndRestDoesNot() {
		ShadowSensorManager sm = shadowOf(app.getSystemService(SensorManager.class));
		Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// The sensor must exist before open, because onCreate asks for the default accelerometer.
		sm.addSensor(acc);
		ServiceController<ScreenShotService> c = open("shake_set");
		// At rest the magnitude stays under twice gravity, so no activity starts. The next event's
		// squared sum, about 746, is above about 385.
		sm.sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[] {0, 0, 9.8f}).build());
		assertNull(sa.getNextStartedActivity());
		sm.sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[] {25, 5, 9.8f}).build());
		assertSnap();
		c.destroy();
		// Destroying the service must unregister its sensor listener.
		assertFalse(sm.hasListener(c.get()));
	}

	@Test
	public void snapAsksConsentAndRefusalSavesNothing() {
		NotificationSnapActivity s = Robolectric.setupActivity(NotificationSnapActivity.class);
		Intent consent = shadowOf(s).getNextStartedActivityForResult().intent;
		// A cancelled result gives no projection, so the activity finishes and no picture file is
		// written.
		shadowOf(s).receiveResult(consent, Activity.RESULT_CANCELED, null);
		assertTrue(s.isFinishing());
		assertEquals(0, s.getExternalFilesDir(Environment.DIRECTORY_PICTURES).list().length);
	}
}
