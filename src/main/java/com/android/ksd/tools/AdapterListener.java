/*
 * Callback receiving a tapped list item and its position.
 */
package com.android.ksd.tools;

import java.util.List;

public interface AdapterListener {
	public void onClickListAide(List item, int position);
}
