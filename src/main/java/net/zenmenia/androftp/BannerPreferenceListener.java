/*
 * Opens the banner URL from string resources with a view intent when the banner preference is
 * tapped, leaving the preference screen open.
 */
package net.zenmenia.androftp;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

/** Used for the banner option. */
class BannerPreferenceListener implements Preference.OnPreferenceClickListener {
    final PreferenceActivity activity;

    BannerPreferenceListener(PreferenceActivity act) {
        this.activity = act;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // If no installed app can open the link, the failure is ignored silently, and the click is
        // still reported as handled.
        try {
            this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(this.activity.getString(R.string.banner_peldeza_url))));
        } catch (ActivityNotFoundException e) {
        }
        return true;
    }
}
