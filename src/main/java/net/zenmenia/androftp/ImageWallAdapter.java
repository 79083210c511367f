/*
 * Supplies one column of an image wall as a list: row p shows items[p * columns + offset]. Cells
 * are sized from the screen, height being screen height divided by rows and width screen width
 * divided by columns. Each row view is reused through an ImageViewHolder tag, gets the chosen
 * scale type and is handed to the shared ImageLoader with in-memory caching, power-of-two
 * sampling, RGB_565 bitmaps and a 300 ms fade, while WallImageLoadListener drives its spinner.
 */
package net.zenmenia.androftp;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

public class ImageWallAdapter extends BaseAdapter {

	private String[] items;
	private Context context;
	/**
	 * Stride between the items of this column; it must be positive, since getCount and the
	 * constructor divide by it.
	 */
	private int columns = 0;
	/**
	 * Column index from 0 to columns-1, which is also the first item shown.
	 */
	private int offset = 0;

	/**
	 * 0 stretches with FIT_XY, 1 centre-crops and 2 fits centred; any other value keeps the view's
	 * current scale type.
	 */
	private int scaleType = 0;

	private int cellHeight;
	private int cellWidth;

	private DisplayImageOptions options;

	public int getCount() {
		if (items == null || items.length <= 0) {
			return 0;
		}

		// Counts the items whose index mod columns equals offset. With 10 items and 3 columns the
		// remainder is 1: offset 0 gives 3+1 = 4 rows (0, 3, 6, 9), and offset 1 gives 3 rows (1,
		// 4, 7).
		int remainder = items.length % columns;
		if (remainder < 0) {
			remainder += columns;
		}

		int result = (items.length / columns);
		if (remainder > offset) {
			result++;
		}
		return result;
	}

	/**
	 * No item object or stable id is offered; callers work from the row position.
	 */
	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageViewHolder holder;
		int itemIndex = position * columns + offset;
		if (convertView != null) {
			holder = (ImageViewHolder) convertView.getTag();
			// A recycled row clears its old bitmap first, so the previous image does not show
			// while the new one loads.
			holder.imageView.setImageBitmap(null);
		} else {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_imagewalllist, parent, false);
			holder = new ImageViewHolder();
			holder.imageView = convertView.findViewById(R.id.wallimage);
			convertView.setTag(holder);
		}
		ProgressBar loadBar = convertView.findViewById(R.id.loading);

		switch (scaleType) {
		case 0:
			holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			break;
		case 1:
			holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			break;
		case 2:
			holder.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			break;
		}

		// The cast requires the image view's parent to be a FrameLayout; only the height is
		// forced, and the width comes from the layout.
		FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) holder.imageView.getLayoutParams();
		param.height = cellHeight;
		holder.imageView.setLayoutParams(param);

		// Stops the recycled view's earlier load, so a late result cannot land on the new item.
		ImageLoader.getInstance().cancelDisplayTask(holder.imageView);
		holder.imageView.setMaxWidth(cellWidth);
		holder.imageView.setMaxHeight(cellHeight);
		ImageLoader.getInstance().displayImage(items[itemIndex], holder.imageView,
				options, new WallImageLoadListener(this, loadBar, holder.imageView));
		return convertView;
	}

	ImageWallAdapter(Context context, String[] items, int offset, int columns, int rows,
			int scaleType) {
		this.items = items;
		this.context = context;
		this.offset = offset;
		this.columns = columns;
		this.scaleType = scaleType;

		DisplayMetrics metrics = this.context.getResources().getDisplayMetrics();

		// On a 1080x1920 screen with 4 rows and 3 columns, cells are 480 high and 360 wide;
		// integer division drops any remainder, and rows must be positive.
		cellHeight = (metrics.heightPixels / rows);
		cellWidth = metrics.widthPixels / columns;

		DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
		optionsBuilder.showImageOnFail(R.drawable.bad_thumb);
		optionsBuilder.resetViewBeforeLoading(true);
		optionsBuilder.cacheInMemory(true);

		optionsBuilder.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2);
		optionsBuilder.bitmapConfig(Bitmap.Config.RGB_565);
		optionsBuilder.displayer(new FadeInBitmapDisplayer(300));
		options = optionsBuilder.build();
	}
}
