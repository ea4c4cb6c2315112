/*
 * Android activity that hosts the game view in a RelativeLayout, requests a banner ad, and lets
 * AdLoadListener add the banner at the top right once it loads. It also serves the game's file
 * access from the app's private storage and forwards pause, resume and destroy to the ad view.
 */
package com.veltelin.circles;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class CirclesAndroid extends AndroidApplication implements FileAccess {
	protected RelativeLayout layout;
	protected AdView adView;
	protected RelativeLayout.LayoutParams adParams;
	/**
	 * Stays true until the first load adds the banner, so a later reload does not add the view
	 * twice.
	 */
	protected boolean adPending = true;

	@Override
	public BufferedReader openReader(String filename) throws FileNotFoundException {
		// Throws FileNotFoundException when the file does not exist yet; text is read in the
		// platform's default charset.
		return new BufferedReader(new InputStreamReader(this.openFileInput(filename)));
	}

	@Override
	public void setAdVisible(final boolean visible) {
		// The game calls this from its render thread; views change on the UI thread only.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				adView.setVisibility(visible ? View.VISIBLE : View.GONE);
			}
		});
	}

	@Override
	public BufferedWriter openWriter(String filename) throws FileNotFoundException {
		// MODE_PRIVATE replaces any existing file of that name.
		return new BufferedWriter(new OutputStreamWriter(this.openFileOutput(filename, MODE_PRIVATE)));
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		layout = new RelativeLayout(this);
		// The window feature must be requested before setContentView, which runs later here.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		// Do the stuff that initialize() would do for you
		AndroidApplicationConfiguration cfg = new AndroidApplicationConfiguration();
		cfg.useCompass = false;
		cfg.useAccelerometer = false;

		View gameView = initializeForView(new CirclesGame(this), cfg);
		layout.addView(gameView);
		// The ad view is created but not added to the layout; AdLoadListener adds it after a
		// successful load.
		adView = new AdView(this);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		adParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		adParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		adParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		adPending = true;
		adView.setAdListener(new AdLoadListener(this));
		setContentView(layout);

		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}

	@Override
	public void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		// The ad resumes after the activity does and pauses before it.
		super.onResume();
		if (adView != null) {
			adView.resume();
		}
	}
}
