/*
 * Shows the game's settings screen from an XML preference resource and keeps the summaries of its
 * list settings in step with the stored values. The settings are looked up once in onCreate. While
 * the activity is resumed it listens for shared-preference changes, and each change or resume
 * calls updateSummaries to rewrite summaries and enable or disable dependent settings. The menu
 * key closes the screen, and entries whose key starts with http open that address through a
 * chooser.
 */
package net.garvavex.solitaire;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.util.DisplayMetrics;
import android.view.KeyEvent;

import net.garvavex.solitairehd.R;

public class OptionsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	public ListPreference scoringPreference;
	public ListPreference backPreference;
	public CheckBoxPreference saveScorePreference;
	public ListPreference gameMenuPreference;
	public CheckBoxPreference scalePreference;

	/**
	 * Set in onCreate when both display dimensions are under 560 pixels; used to disable the scale
	 * setting.
	 */
	public boolean isSmallScreen;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The preferences resource is looked up by name
		int prefsID = getResources().getIdentifier("preferences", "xml", getPackageName()); 
		addPreferencesFromResource(prefsID);
		scoringPreference = (ListPreference)getPreferenceScreen().findPreference("scoring_type");
		backPreference = (ListPreference)getPreferenceScreen().findPreference("back_type");
		saveScorePreference = (CheckBoxPreference)getPreferenceScreen().findPreference("save_score");
		gameMenuPreference = (ListPreference)getPreferenceScreen().findPreference("game_menu_type");
		scalePreference = (CheckBoxPreference)getPreferenceScreen().findPreference("scale");

		// Full screen option is disabled on NOOK devices
		if(Build.MODEL.contains("NOOK")) {
			Preference full_screen = getPreferenceScreen().findPreference("full_screen");
			full_screen.setEnabled(false);
		}
		
		// Remember whether the screen is small
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Both sides must be small, e.g. 480x800 is not small because the height is 800.
		isSmallScreen = metrics.widthPixels < 560 && metrics.heightPixels < 560;
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The menu key closes the screen instead of opening a menu.
		if(keyCode == KeyEvent.KEYCODE_MENU) {
			finish();
			return false;
		}
		
		return super.onKeyUp(keyCode, event);
	}
	
	public final void updateSummaries(SharedPreferences sharedPreferences) {
		// Stored list values are numeric strings used as indexes into the matching name arrays; a
		// missing value counts as 0, so each array needs an entry for every value that can be
		// stored.
		int scoringType = Integer.parseInt(sharedPreferences.getString(scoringPreference.getKey(), "0"));
		int backType = Integer.parseInt(sharedPreferences.getString(backPreference.getKey(), "0"));
		int gameMenuType = Integer.parseInt(sharedPreferences.getString(gameMenuPreference.getKey(), "0"));

		scoringPreference.setSummary(getResources().getStringArray(R.array.score_names)[scoringType]);
		backPreference.setSummary(getResources().getStringArray(R.array.back_names)[backType]);
		gameMenuPreference.setSummary(getResources().getStringArray(R.array.game_menu_type_names)[gameMenuType]);

		// Save score is only available for scoring type 1
		saveScorePreference.setEnabled(scoringType==1);
		
		// Only ever disables the setting; on larger screens it keeps the state given by the
		// resource.
		if(isSmallScreen) {
			scalePreference.setEnabled(false);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Set up a listener whenever a key changes
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		
		updateSummaries(getPreferenceScreen().getSharedPreferences());
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		updateSummaries(sharedPreferences);
	}

	@Override
	public void onPause() {
		super.onPause();
		
		// Pairs with the registration in onResume; changes made while paused are picked up by the
		// updateSummaries call on the next resume.
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		// Keys starting with http double as web addresses to open.
		if(preference.getKey().startsWith("http")) {
			final Intent libraryIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(preference.getKey()));
			startActivity(Intent.createChooser(libraryIntent, "View external page"));
			return false;
		} else {
			return super.onPreferenceTreeClick(preferenceScreen, preference);
		}
	}
}
