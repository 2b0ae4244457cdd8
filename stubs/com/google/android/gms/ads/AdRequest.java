/* Stand-in for the ad service's request: no ad network is asked. */
package com.google.android.gms.ads;

public class AdRequest {

	public static final String DEVICE_ID_EMULATOR = "emulator";

	public static class Builder {

		/**
		 * The stub ignores the id, unlike the library, which keeps it.
		 */
		public Builder addTestDevice(String deviceId) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}

	/* The answer comes later on the main looper, as a real one would */
	void serve(Runnable loaded) {
		new android.os.Handler(android.os.Looper.getMainLooper()).post(loaded);
	}
}
