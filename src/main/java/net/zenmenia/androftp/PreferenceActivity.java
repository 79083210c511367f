package net.zenmenia.androftp;

import android.content.Context;
import android.os.Bundle;

/**
 * The settings screen. The number settings are checked by their validators before they are
 * stored; the about, bug report and banner entries act on a click.
 */
public class PreferenceActivity extends android.preference.PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);

        findPreference("timeout_preference").setOnPreferenceChangeListener(new IntegerPreferenceValidator(this));
        findPreference("max_nbr_retries_preference").setOnPreferenceChangeListener(new IntegerPreferenceValidator(this));
        findPreference("delay_between_failed_login_preference").setOnPreferenceChangeListener(new IntegerPreferenceValidator(this));
        findPreference("max_simultaneous_transfers_preference").setOnPreferenceChangeListener(new RangePreferenceValidator(this));

        findPreference("about_preference").setOnPreferenceClickListener(new AboutPreferenceListener(this));
        findPreference("bug_report_preference").setOnPreferenceClickListener(new BugReportPreferenceListener(this));
        findPreference("banner_preference").setOnPreferenceClickListener(new BannerPreferenceListener(this));
    }

    /**
     * True when value is a whole number that fits an int.
     */
    static boolean isInteger(Context context, String value) {
        try {
            Integer.parseInt(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
