/*
 * Mutable holder carrying a single ImageView reference.
 */
package net.zenmenia.androftp;

import android.widget.ImageView;

class ImageViewHolder  {
	ImageView imageView;
}
