/*
 * Names the preference file before loading R.xml.settings, so the checkboxes read and write the
 * wallpaper's store rather than the default one.
 */
package ua.cysatix.wallpapers.towerhoticpro;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/** The wallpaper's settings screen, kept in {@link Tower#SHARED_PREFS_NAME}. */
public class TowerSettings extends PreferenceActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getPreferenceManager().setSharedPreferencesName(Tower.SHARED_PREFS_NAME);
		addPreferencesFromResource(R.xml.settings);
	}
}
