/*
 * Stand-in for the maker's chayns API models: the app versions the stores offer, as the server
 * sends them.
 */
package com.Renrivo.android.chayns.api.models;

public class VersionInfo {

	private boolean showUpdate;
	private AndroidStores androidStores;

	public boolean isShowUpdate() {
		return showUpdate;
	}

	public AndroidStores getAndroidStores() {
		return androidStores;
	}

	/** The version code each store offers; 0 where the store has none. */
	public static class AndroidStores {
		private int play;
		private int amazon;
		private int cloud;

		public int getPlay() {
			return play;
		}

		public int getAmazon() {
			return amazon;
		}

		public int getCloud() {
			return cloud;
		}
	}
}
