// Stand-in for the StartApp search box SDK: no ad server is reached, so no search box shows.
package com.searchboxsdk.android;

import android.app.Activity;

public class StartAppSearch {
	public static void init(Activity activity) {
	}

	public static void showSearchBox(Activity activity) {
	}
}
