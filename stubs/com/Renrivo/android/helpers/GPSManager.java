/*
 * Stand-in for the maker's helper library (com.Renrivo.android.helpers): keeps the device's last
 * known location, taken from Android's location providers.
 */
package com.Renrivo.android.helpers;

import android.app.ActivityThread;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public class GPSManager {

	private static GPSManager Instance;

	private Location m_lastKnownLocation;

	public static synchronized GPSManager getINSTANCE() {
		if (Instance == null) {
			Instance = new GPSManager();
		}
		return Instance;
	}

	/** The newest of the providers' last known locations, kept until the next call. */
	public void saveLastKnwownLocation() {
		LocationManager manager = (LocationManager) ActivityThread.currentApplication().getSystemService(Context.LOCATION_SERVICE);
		if (manager == null) {
			return;
		}
		for (String provider : manager.getProviders(true)) {
			try {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null && (m_lastKnownLocation == null || location.getTime() > m_lastKnownLocation.getTime())) {
					m_lastKnownLocation = location;
				}
			} catch (SecurityException e) {
				e.printStackTrace();
			}
		}
	}

	public Location getLastKnownLocation() {
		if (m_lastKnownLocation == null) {
			saveLastKnwownLocation();
		}
		return m_lastKnownLocation;
	}
}
