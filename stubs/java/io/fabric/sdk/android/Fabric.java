// Stand-in for the Fabric SDK (crash reporting), which no registry serves: it does nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

	public static void with(Context context, Kit... kits) {
	}
}
