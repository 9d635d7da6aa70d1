// Stand-in for the Bixolon Bluetooth printer SDK, which no registry serves: there is no printer,
// so each call succeeds (0) and what it is asked to print is written to the log.
package com.bixolon.android.library;

import android.util.Log;

public class BxlService {

	private static final String TAG = "BxlService";

	public int GetStatus() {
		return 0;
	}

	public int Connect() {
		Log.i(TAG, "Connect");
		return 0;
	}

	public int PrintNVImage(int number) {
		Log.i(TAG, "PrintNVImage " + number);
		return 0;
	}

	public int PrintText(String text, int alignment, int attribute, int size) {
		Log.i(TAG, "PrintText " + alignment + "/" + attribute + "/" + size + ": " + text);
		return 0;
	}

	public int LineFeed(int lines, boolean bToPrinter) {
		Log.i(TAG, "LineFeed " + lines);
		return 0;
	}

	public void Disconnect() {
		Log.i(TAG, "Disconnect");
	}
}
