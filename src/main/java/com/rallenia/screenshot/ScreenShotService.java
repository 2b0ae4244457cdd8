/*
 * Runs in the background and offers two screenshot triggers: a floating launcher-icon button drawn
 * over other apps, and an accelerometer shake. Each trigger is switched on by a default shared
 * preference that is read only in onCreate. Both triggers call snap, which starts the capture
 * activity. wm and sm stay null when their setting is off, and onDestroy relies on this to know
 * what to undo. A change to a setting therefore takes effect only after the service is stopped and
 * created again.
 */
package com.rallenia.screenshot;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;

public class ScreenShotService extends Service implements SensorEventListener {

	private WindowManager wm;
	private ImageView floatView;
	private SensorManager sm;

	/**
	 * Starting a service that is already running does not call onCreate again, so new settings
	 * apply only after serviceStop.
	 */
	public static void serviceOpen(Context context) {
		context.startService(new Intent(context, ScreenShotService.class));
	}

	public static void serviceStop(Context context) {
		context.stopService(new Intent(context, ScreenShotService.class));
	}

	@Override
	public void onCreate() {
		super.onCreate();
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

		/* 悬浮按钮 */
		if (sp.getBoolean("float_view_set", false)) {
			floatView = new ImageView(this);
			floatView.setImageResource(R.drawable.ic_launcher);
			floatView.setOnClickListener(v -> snap());
			wm = (WindowManager) getSystemService(WINDOW_SERVICE);
			// TYPE_PHONE places the button above other apps. FLAG_NOT_FOCUSABLE lets key input
			// pass through to the windows beneath it.
			wm.addView(floatView, new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT, LayoutParams.TYPE_PHONE,
					LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT));
		}

		/* 摇一摇 */
		if (sp.getBoolean("shake_set", false)) {
			sm = (SensorManager) getSystemService(SENSOR_SERVICE);
			sm.registerListener(this, sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_UI);
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float[] v = event.values;
		float g = SensorManager.GRAVITY_EARTH;
		// A shake: more than twice gravity
		if (v[0] * v[0] + v[1] * v[1] + v[2] * v[2] > 4 * g * g) {
			snap();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	void snap() {
		// A service has no task of its own, so FLAG_ACTIVITY_NEW_TASK is needed to start an
		// activity from it.
		startActivity(new Intent(this, NotificationSnapActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	@Override
	public void onDestroy() {
		// These null checks match the settings that were on at creation, so the button and the
		// listener last only as long as the service.
		if (floatView != null) {
			wm.removeView(floatView);
		}
		if (sm != null) {
			sm.unregisterListener(this);
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// The service is start-only; binding returns no interface.
		return null;
	}
}
