package net.zenmenia.androftp;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.regex.Pattern;

public class About extends Activity {
	AdView adView = null;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		
		MobileAds.initialize(this, getString(R.string.ads_app_id));	    
		
		TextView version = findViewById(R.id.product_version);
		
		// set the version field
		String versionNumber = "";
		PackageManager pm = getPackageManager();
		// If the package can't be found, the version stays empty and only the app name shows,
		// above a blank line.
		try {
			versionNumber = pm.getPackageInfo(getPackageName(), 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e) {

		}
		
		version.setText(getString(R.string.app_name) + "\n" + versionNumber);
		
		TextView copyright = findViewById(R.id.copyright);
		copyright.setText(getString(R.string.copyright));
		
		TextView author = findViewById(R.id.author_home);
		author.setText(R.string.author_home);
		Pattern linkPattern = Pattern.compile("www.facebook.com/ExamplePage");// 要过滤的字串
		Linkify.addLinks(author, linkPattern, "http://");
		// Without this movement method, taps on the links are not handled.
		author.setMovementMethod(LinkMovementMethod.getInstance());		
		
		ImageView logo = findViewById(R.id.peldeZaLogo);
		logo.setOnClickListener(new BannerClickListener(this));
		
		Button premiumBuy = (Button) findViewById(R.id.buy_link);
		premiumBuy.setOnClickListener(new AboutPremiumClickListener(this));
	}
	
	@Override
	protected void onDestroy() {		
		if (adView != null) {
			adView.removeAllViews();
			adView.destroy();
			adView = null;
		}
		
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		if (adHandler != null)
			adHandler.removeMessages(0);
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// adHandler is set by its field initializer during construction, so it is non-null here.
		adHandler.sendEmptyMessageDelayed(0, 1000);
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Any menu item closes the screen.
		finish();
		return super.onMenuItemSelected(featureId, item);
	}
	
	private Handler adHandler = new AboutAdHandler(this);
}
