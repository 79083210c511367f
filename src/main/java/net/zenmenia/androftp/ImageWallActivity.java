package net.zenmenia.androftp;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import net.zenmenia.androftp.util.ScrollSyncListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Lays out the images as rowCount side-by-side lists. Their scrolling is kept in step by one
 * ScrollSyncListener.
 */
public class ImageWallActivity extends FragmentActivity
{
	String imageUrls[];
	int rowCount;
	private int columnCount;
	private int scaleType;
	private List listViews;
	private ImageWallAdapter adapter;
	private ScrollSyncListener listScrollSync;

	public ImageWallActivity()
	{
		listViews = new ArrayList();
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
		getWindow().setFlags(1024, 1024);
		setContentView(R.layout.image_wall_main);
		LinearLayout linearlayout = (LinearLayout) findViewById(R.id.imagewall_main);
		Intent intent = getIntent();
		rowCount = intent.getIntExtra("row", getResources().getInteger(R.integer.wall_image_number));
		columnCount = intent.getIntExtra("column", getResources().getInteger(R.integer.wall_image_height_denominator));
		scaleType = intent.getIntExtra("scaletype", getResources().getInteger(R.integer.wall_image_scale));
		imageUrls = intent.getStringArrayExtra("strings");
		int i = intent.getIntExtra("position", 0);
		if (imageUrls == null || i >= imageUrls.length)
		{
			finish();
			return;
		}
		String s = imageUrls[i];
		// Each list receives its own index j, so the adapter can choose which images belong to it.
		for (int j = 0; j < rowCount; j++)
		{
			// Zero width with weight 1 splits the screen width equally among the lists.
			LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(0, -2);
			layoutparams.weight = 1.0F;
			layoutparams.gravity = 1;
			ListView listview = new ListView(this);
			// -16777216 is opaque black (0xFF000000).
			listview.setCacheColorHint(-16777216);
			listview.setLayoutParams(layoutparams);
			adapter = new ImageWallAdapter(this, imageUrls, j, rowCount, columnCount, scaleType);
			listview.setAdapter(adapter);
			linearlayout.addView(listview);
			listViews.add(listview);
			listview.setDivider(null);
			listview.setDividerHeight(0);
			listview.setVerticalScrollBarEnabled(false);
			listview.setHorizontalScrollBarEnabled(false);
			listview.setFadingEdgeLength(0);
			listview.setClickable(true);
			listview.setOnItemClickListener(new WallItemClickListener(this, j));
		}

		// Every list starts at the same item, position / rowCount. For example, position 7 with 3
		// lists starts each list at item 2.
		for (Iterator iterator = listViews.iterator(); iterator.hasNext(); listScrollSync.attach((ListView) iterator.next(), i / rowCount));
	}

	protected void onDestroy()
	{
		imageUrls = null;
		// The lists are detached before the listener and the list are dropped.
		for (Iterator iterator = listViews.iterator(); iterator.hasNext(); listScrollSync.detach((ListView) iterator.next()));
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
