/*
 * Callback receiving a tapped Caddie line and its position.
 */
package com.android.ksd.tools;

public interface CaddieAdapterListener {
	public void onClickCaddie(Caddie item, int position);
}
