/*
 * Takes one screenshot per launch. It asks the user for screen-capture consent, mirrors the
 * display into an image reader and copies the first delivered frame into a bitmap. It then writes
 * a PNG in the app's pictures folder, toasts the path or the error, and finishes. onCreate must
 * run first, because it sets mpm, which onActivityResult needs to turn the consent result into a
 * projection.
 */
package com.rallenia.screenshot;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;

public class NotificationSnapActivity extends Activity {

	private MediaProjectionManager mpm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/* 请求截屏授权 */
		mpm = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
		startActivityForResult(mpm.createScreenCaptureIntent(), 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A refused or cancelled consent gives no projection, so the activity closes without
		// saving anything.
		final MediaProjection mp = mpm.getMediaProjection(resultCode, data);
		if (mp == null) {
			finish();
			return;
		}

		DisplayMetrics dm = getResources().getDisplayMetrics();
		final int w = dm.widthPixels, h = dm.heightPixels;
		// The reader holds at most one image. The virtual display copies the screen's size and
		// density, so the capture is pixel for pixel.
		ImageReader ir = ImageReader.newInstance(w, h, PixelFormat.RGBA_8888, 1);
		mp.createVirtualDisplay("snap", w, h, dm.densityDpi,
				DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, ir.getSurface(), null, null);
		ir.setOnImageAvailableListener(reader -> {
			Image image = reader.acquireLatestImage();
			Image.Plane plane = image.getPlanes()[0];
			// A row may be longer than the screen is wide
			Bitmap bitmap = Bitmap.createBitmap(plane.getRowStride() / plane.getPixelStride(),
					h, Bitmap.Config.ARGB_8888);
			// The copy fills whole padded rows. For example, a 1080-pixel-wide screen with a
			// 4352-byte row stride and 4 bytes per pixel gives a 1088-pixel-wide bitmap.
			bitmap.copyPixelsFromBuffer(plane.getBuffer());
			// The image, the reader and the projection are all released after this one frame, so
			// each launch saves a single file.
			image.close();
			reader.close();
			mp.stop();

			/* 保存为 PNG */
			String msg;
			File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES),
					"screenshot_" + System.currentTimeMillis() + ".png");
			try (FileOutputStream out = new FileOutputStream(file)) {
				// The crop drops the row padding and returns to w by h. PNG is lossless, so the
				// quality value of 100 has no effect.
				Bitmap.createBitmap(bitmap, 0, 0, w, h).compress(Bitmap.CompressFormat.PNG, 100, out);
				msg = file.getPath();
			} catch (Exception e) {
				// On failure the toast shows the exception message instead of a path.
				msg = e.getMessage();
			}
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
			finish();
		}, null);
	}
}
