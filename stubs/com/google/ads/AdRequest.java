// Stand-in for the ad SDK's com.google.ads.AdRequest: no ad server is reached here.
package com.google.ads;

public class AdRequest {
	public enum ErrorCode {
		NO_FILL
	}
}
