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
     * Returning true marks the click as handled.
     */
    @Override
    public boolean onPreferenceClick(Preference p1) {
        final Intent intent = new Intent(this.activity, About.class);
        this.activity.startActivity(intent);
        return true;
    }
}
