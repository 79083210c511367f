/*
 * Builds an image wall of rowCount equal-width ListViews placed side by side in one horizontal
 * layout. Every list gets its own ImageWallAdapter, built from the shared URL array, the list's
 * index, and the row, column and scale values from the intent. Item taps go to a
 * WallItemClickListener that knows which list was tapped. Every list is attached to one
 * ScrollSyncListener with a start value taken from the intent position, and onDestroy detaches
 * them again.
 */
package net.zenmenia.androftp;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import net.zenmenia.androftp.util.ScrollSyncListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ImageWallActivity extends FragmentActivity
{
	/**
	 * Nulled in onDestroy.
	 */
	String imageUrls[];
	int rowCount;
	private int columnCount;
	private int scaleType;
	/**
	 * Holds the lists in creation order so they can be attached to and detached from the scroll
	 * listener.
	 */
	private List<ListView> listViews;
	private ImageWallAdapter adapter;
	private ScrollSyncListener listScrollSync;

	public ImageWallActivity()
	{
		listViews = new ArrayList<>();
		listScrollSync = new ScrollSyncListener();
	}

	public void onConfigurationChanged(Configuration configuration)
	{
		super.onConfigurationChanged(configuration);
	}

	protected void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.image_wall_main);
		LinearLayout wallLayout = findViewById(R.id.imagewall_main);
		Intent intent = getIntent();
		// Intent extras win; integer resources give the defaults.
		rowCount = intent.getIntExtra("row", getResources().getInteger(R.integer.wall_image_number));
		columnCount = intent.getIntExtra("column", getResources().getInteger(R.integer.wall_image_height_denominator));
		scaleType = intent.getIntExtra("scaletype", getResources().getInteger(R.integer.wall_image_scale));
		imageUrls = intent.getStringArrayExtra("strings");
		int position = intent.getIntExtra("position", 0);
		// A missing URL array or an out-of-range position closes the activity before any list is
		// built.
		if (imageUrls == null || position >= imageUrls.length)
		{
			finish();
			return;
		}
		String currentUrl = imageUrls[position];
		// Each list receives its own listIndex, so the adapter can choose which images belong to it.
		for (int listIndex = 0; listIndex < rowCount; listIndex++)
		{
			// Zero width with weight 1 gives each list an equal share of the row.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.weight = 1.0F;
			layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
			ListView listView = new ListView(this);
			listView.setCacheColorHint(Color.BLACK);
			listView.setLayoutParams(layoutParams);
			// The field is overwritten on each pass, so it keeps only the last list's adapter.
			adapter = new ImageWallAdapter(this, imageUrls, listIndex, rowCount, columnCount, scaleType);
			listView.setAdapter(adapter);
			wallLayout.addView(listView);
			listViews.add(listView);
			listView.setDivider(null);
			listView.setDividerHeight(0);
			listView.setVerticalScrollBarEnabled(false);
			listView.setHorizontalScrollBarEnabled(false);
			listView.setFadingEdgeLength(0);
			listView.setClickable(true);
			listView.setOnItemClickListener(new WallItemClickListener(this, listIndex));
		}

		// Integer division: with position 7 and rowCount 3, each list is attached with 2.
		for (Iterator<ListView> iterator = listViews.iterator(); iterator.hasNext(); listScrollSync.attach(iterator.next(), position / rowCount));
	}

	protected void onDestroy()
	{
		imageUrls = null;
		// Lists are detached before the list and listener are dropped.
		for (Iterator<ListView> iterator = listViews.iterator(); iterator.hasNext(); listScrollSync.detach(iterator.next()));
		listScrollSync = null;
		listViews.clear();
		listViews = null;
		super.onDestroy();
	}

	protected void onPause()
	{
		MainApplication.getLoadingViews().cancelAll();
		super.onPause();
	}

	protected void onResume()
	{
		super.onResume();
	}

}
