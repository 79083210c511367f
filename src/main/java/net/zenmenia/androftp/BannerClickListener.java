package net.zenmenia.androftp;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the banner URL and closes the activity (About or the server list).
 */
class BannerClickListener implements View.OnClickListener {
  final Activity activity;

  BannerClickListener(Activity activity) {
    this.activity = activity;
  }
  @Override
  public void onClick(final View view) {
    try {
      activity.startActivity(
          new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.banner_peldeza_url))));
      // The activity closes only if a handler was found. Without one the click is silently ignored.
      activity.finish();
    } catch (final ActivityNotFoundException anfe) {
    }
  }
}
