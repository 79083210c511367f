package net.zenmenia.androftp;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the banner URL and closes About.
 */
class BannerClickListener implements View.OnClickListener {
  final About about;

  BannerClickListener(About about) {
    this.about = about;
  }
  @Override
  public void onClick(final View view) {
    try {
      about.startActivity(
          new Intent(Intent.ACTION_VIEW, Uri.parse(about.getString(R.string.banner_peldeza_url))));
      // About closes only if a handler was found. Without one the click is silently ignored.
      about.finish();
    } catch (final ActivityNotFoundException anfe) {
    }
  }
}
