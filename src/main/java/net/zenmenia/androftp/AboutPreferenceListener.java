/*
 * Opens the About screen when the about preference is tapped, starting it from the preference
 * screen that owns this listener.
 */
package net.zenmenia.androftp;

import android.content.Intent;
import android.preference.Preference;

/** Used for the about option. */
class AboutPreferenceListener implements Preference.OnPreferenceClickListener {
    final PreferenceActivity activity;

    AboutPreferenceListener(PreferenceActivity act) {
        this.activity = act;
    }

    /**
     * Returning true tells the preference framework the click was handled.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {
        this.activity.startActivity(new Intent(this.activity, About.class));
        return true;
    }
}
