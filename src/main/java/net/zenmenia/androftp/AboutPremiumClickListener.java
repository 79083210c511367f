/*
 * Opens the premium page URL in whatever app handles a view intent, then closes the About screen.
 */
package net.zenmenia.androftp;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/** Opens the premium page and closes the about screen. */
class AboutPremiumClickListener implements View.OnClickListener {
    final About activity;

    AboutPremiumClickListener(About act) {
        this.activity = act;
    }

    @Override
    public void onClick(View p1) {
        // finish runs only after startActivity succeeds; when no app can open the link, the
        // exception is swallowed and About stays open.
        try {
            this.activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(this.activity.getString(R.string.premium_peldeza_url))));
            this.activity.finish();
        } catch (ActivityNotFoundException e) {
        }
    }
}
