// Stand-in for the ad service's banner sizes, which can't be had here: a is the 320x50 banner.
package com.google.android.gms.ads;

public final class AdSize {
	public static final AdSize a = new AdSize(320, 50);

	final int width;
	final int height;

	private AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
