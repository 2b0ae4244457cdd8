/*
 * Settings screen built from a preference resource. Each time it resumes, it reads the start
 * switch from the default shared preferences and starts or stops the screenshot service, enabling
 * the float-view and shake options only while the service runs. While the screen is visible it
 * listens for preference changes and restarts the service when float or shake settings change. The
 * notification switch posts or clears an ongoing notification that opens NotificationSnapActivity.
 * A banner and an interstitial ad load at creation, and the interstitial shows as soon as it has
 * loaded.
 */
package com.rallenia.screenshot;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;

import com.common.util.DEBUGPRINT;
import com.common.util.ShareFunction;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.mobclick.android.MobclickAgent;

public class SettingActivity extends PreferenceActivity implements
		OnSharedPreferenceChangeListener {

	/**
	 * These keys are used both to find preferences on the screen and to read their values from the
	 * default shared preferences.
	 */
	private static final String FLOAT_VIEW_SETTING = "float_view_set";
	private static final String SHAKE_SETTING = "shake_set";
	private static final String NOTIFICATION_SNAP_SETTING = "notification_snap";
	private static final String START_SETTING = "start_set";

	/**
	 * These are null until the first setupView call, so ServiceOn and ServiceOff must not run
	 * before setupView has found them.
	 */
	private Preference float_view_set, shake_set, notification_snap;
	Context mContext;
	private AdView adView;
	private InterstitialAd interstitial;
	/**
	 * Assigned in setupView (from onResume) and used in onPause to unregister, so the listener is
	 * registered only while the screen is in the foreground.
	 */
	private SharedPreferences sp;
	/**
	 * Cached value of the notification switch, refreshed in setupView and again in
	 * notificationOrder before it is used.
	 */
	private boolean notification_snap_choose;

	/**
	 * Called from the interstitial's onAdLoaded, so in practice the ad shows as soon as loading
	 * completes.
	 */
	public void displayInterstitial() {
		if (interstitial.isLoaded()) {
			interstitial.show();
		}
	}

	void initAd() {

		// A single AdRequest is shared by the interstitial and the banner.
		adView = findViewById(R.id.adView);

		// Create an ad request. Check your logcat output for the hashed device
		// ID to
		// get test ads on a physical device.
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
				.addTestDevice("YOUR_TEST_DEVICE_ID").build();

		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId("YOUR_AD_UNIT_ID");
		interstitial.loadAd(adRequest);
		Log.i("loadAd", "interstitial");

		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				Log.i("onAdLoaded", "displayInterstitial");
				displayInterstitial();
				super.onAdLoaded();
			}
		});

		adView.loadAd(adRequest);
		// The banner's listener only logs load results; it changes no state.
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				Log.i("onAdFailedToLoad", "errorCode:" + errorCode);
			}

			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				Log.i("onAdLoaded", "success!");
			}
		});
		Log.i("loadAd", "loadAd");
	}

	@Override
	public void onResume() {

		super.onResume();
		MobclickAgent.onResume(this);
		if (adView != null) {
			adView.resume();
		}

		// setupView runs on every resume, re-registering the listener that onPause removed and
		// reapplying the start switch.
		setupView();
	}

	@Override
	public void onPause() {
		MobclickAgent.onPause(this);
		if (adView != null) {
			adView.pause();
		}
		super.onPause();

		// Once unregistered, changes made while the screen is hidden no longer restart the service
		// from here.
		sp.unregisterOnSharedPreferenceChangeListener(this);

	}

	@Override
	public void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}

		super.onDestroy();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.preference_main);
		addPreferencesFromResource(R.xml.settings);
		mContext = this;

		initAd();
		MobclickAgent.update(this);
		MobclickAgent.onError(this);

		MobclickAgent.updateOnlineConfig(this);
	}

	void setupView() {

		DEBUGPRINT.i("SettingActivity", "setupView");

		float_view_set = getPreferenceManager().findPreference(
				FLOAT_VIEW_SETTING);

		shake_set = getPreferenceManager().findPreference(
				SHAKE_SETTING);
		
		notification_snap = getPreferenceManager().findPreference(
				NOTIFICATION_SNAP_SETTING);

		SharedPreferences mPrefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		// A missing start key counts as on, so the service runs by default until the user turns it
		// off.
		boolean isServiceStart = mPrefs.getBoolean(START_SETTING, true);

		DEBUGPRINT.i("SettingActivity", "isServiceStart:" + isServiceStart);

		/* 根据开关状态打开或者关闭后台服务 */
		if (isServiceStart) {
			ServiceOn();
		} else {
			ServiceOff();
		}
		
		notification_snap_choose = mPrefs.getBoolean(
				NOTIFICATION_SNAP_SETTING, false);
		notification_snap.setDefaultValue(notification_snap_choose);
		
		sp = PreferenceManager.getDefaultSharedPreferences(mContext);
		// Registering here rather than in onCreate keeps each registration paired with the
		// unregister in onPause.
		sp.registerOnSharedPreferenceChangeListener(this);

		
		
		findPreference("rating").setOnPreferenceClickListener(
				new OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference preference) {

						DEBUGPRINT.i("rating", "onPreferenceClick");
						
						// A new dialog is built on every click.
						getClickOrder().show();

						return true;
					}

				});
		
		// The preference toggles and saves its new value before this click listener runs, so
		// notificationOrder reads the updated state.
		findPreference(NOTIFICATION_SNAP_SETTING).setOnPreferenceClickListener(
				new OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference preference) {

						DEBUGPRINT.i("notification_snap", "onPreferenceClick");
						notificationOrder();

						return true;
					}

				});
	}
	
	
	/**
	 * <p>
	 * 介绍: 创建通知
	 * </p>
	 */
	void notificationOrder() {
		
		SharedPreferences shp = PreferenceManager.getDefaultSharedPreferences(SettingActivity.this);
		notification_snap_choose = shp.getBoolean(
				NOTIFICATION_SNAP_SETTING, false);
		

		NotificationManager mNotificationManager = (NotificationManager) getSystemService(
				Context.NOTIFICATION_SERVICE);

		if (notification_snap_choose) {

			int icon = R.drawable.ic_launcher;
			CharSequence tickerText = getString(R.string.content_content);
			long when = System.currentTimeMillis();

			Notification notification = new Notification(icon, tickerText, when);
			// FLAG_NO_CLEAR keeps the notification from being removed by the user's clear-all
			// action.
			notification.flags |= Notification.FLAG_NO_CLEAR;

			Context context = getApplicationContext();
			CharSequence contentTitle = getString(R.string.content_title);
			CharSequence contentText = getString(R.string.content_content);
			Intent notificationIntent = new Intent(SettingActivity.this,
					NotificationSnapActivity.class);
			PendingIntent contentIntent = PendingIntent.getActivity(
					SettingActivity.this, 0, notificationIntent, 0);

			notification.setLatestEventInfo(context, contentTitle, contentText,
					contentIntent);

			// Id 0 is fixed, so switching on again replaces the existing notification instead of
			// adding a second one.
			mNotificationManager.notify(0, notification);
		} else {
			// cancelAll removes every notification this app has posted, not only id 0.
			mNotificationManager.cancelAll();
		}

	}



	/*
	 * 修改设置界面的相关控件状态
	 */
	void ServiceOn() {

		// Turning the service on also unlocks the options that depend on it.
		ScreenShotService.serviceOpen(mContext);

		/* 运行截屏服务，则允许用户修改相关设置 */
		float_view_set.setEnabled(true);
		shake_set.setEnabled(true);
	}

	void ServiceOff() {

		ScreenShotService.serviceStop(mContext);

		/* 关闭截屏服务，则不允许用户修改相关设置 */
		float_view_set.setEnabled(false);
		shake_set.setEnabled(false);

	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		DEBUGPRINT.i("ScreenShotService", key);

		if (key.equals(START_SETTING)) {

			// The default of true matches setupView, so both paths treat a missing key the same
			// way.
			if (sharedPreferences.getBoolean(START_SETTING, true)) {
				/* 运行截屏服务，则允许用户修改相关设置 */
				ServiceOn();

			} else {
				/* 关闭截屏服务，则不允许用户修改相关设置 */
				ServiceOff();
			}

		} else if (key.equals(FLOAT_VIEW_SETTING)
				|| key.equals(SHAKE_SETTING)) {
			// 通知后台修改设置
			ScreenShotService.serviceStop(mContext);
			// Stopping and then reopening the service is how a float or shake change reaches it.
			// Other keys, such as the notification switch, are ignored here.
			ScreenShotService.serviceOpen(mContext);

		}
	}
	
	public Dialog getClickOrder() {

		return new AlertDialog.Builder(this)
				.setTitle(R.string.operation)
				.setItems(R.array.rating_operation,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// which is the chosen row of the rating_operation array: 0 opens
								// rating, 1 opens more software, and any other index does nothing.
								switch (which) {
								case 0: {

									ShareFunction.rating(SettingActivity.this);

								}

									break;

								case 1: {

									ShareFunction.moreSoftware(SettingActivity.this);

								}

								default:
									break;
								}
							}
						}).create();

	}

}
