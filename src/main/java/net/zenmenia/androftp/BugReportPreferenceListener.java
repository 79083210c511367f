/*
 * Starts an email draft to the author's address with a subject of the app name followed by ": Bug
 * report", and shows a short toast when no app accepts it.
 */
package net.zenmenia.androftp;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;
import android.widget.Toast;

/** Used for the bug report option. */
class BugReportPreferenceListener implements Preference.OnPreferenceClickListener {
    final PreferenceActivity activity;

    BugReportPreferenceListener(PreferenceActivity act) {
        this.activity = act;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        final Intent reportBug = new Intent(Intent.ACTION_SENDTO);
        reportBug.setType("text/plain");
        reportBug.putExtra(Intent.EXTRA_SUBJECT, this.activity.getString(R.string.app_name) + ": Bug report");

        // The mailto data used with ACTION_SENDTO limits the choice to apps that handle mailto
        // links.
        reportBug.setData(Uri.parse("mailto:" + this.activity.getString(R.string.author_email)));
        reportBug.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            this.activity.startActivity(reportBug);
        } catch (ActivityNotFoundException e) {
            // Shown instead of letting the ActivityNotFoundException escape when no email app is
            // installed.
            Toast.makeText(this.activity, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }

        return true;
    }
}
