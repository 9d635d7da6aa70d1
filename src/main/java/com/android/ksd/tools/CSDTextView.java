/*
 * A TextView subclass whose constructors and onDraw only call TextView, so it draws like a plain
 * TextView; AdapterListAide finds it by id in each help-list row.
 */
package com.android.ksd.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

public class CSDTextView extends TextView {

    public CSDTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CSDTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CSDTextView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);


    }

}
