// Stand-in for the ad SDK's com.google.ads.AdSize: no ad server is reached here.
package com.google.ads;

public class AdSize {
	public static final AdSize SMART_BANNER = new AdSize();
}
