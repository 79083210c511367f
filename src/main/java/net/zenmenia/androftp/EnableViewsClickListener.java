/*
 * Re-enables both given text views together whenever the attached view is clicked.
 */
package net.zenmenia.androftp;

import android.view.View;
import android.widget.TextView;

class EnableViewsClickListener implements View.OnClickListener {
  final TextView firstView;
  final TextView secondView;

  EnableViewsClickListener(EditServerDialog dialog, TextView firstView, TextView secondView) {
    this.firstView = firstView;
    this.secondView = secondView;
  }

  @Override
  public void onClick(final View view) {
    firstView.setEnabled(true);
    secondView.setEnabled(true);
  }
}
