/*
 * Caches one transfer row's child views so `TransferAdapter` looks them up only once per inflated
 * row.
 */
package net.zenmenia.androftp.transfer;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

class TransferViewHolder {
	CheckBox checkBox;
	ImageView directionIcon;
	TextView sourcePath;
	TextView destinationPath;
	TextView fileSize;
	TextView pendingText;
	ProgressBar progressBar;
}
