/*
 * A Button that also carries an integer id and a name, set and read by callers through plain
 * accessors. All three constructors pass straight to Button, so it can be created in code or
 * inflated from layouts with attributes and a style.
 */
package com.android.ksd.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class EPButton  extends Button {


    /**
     * Defaults to 0, and nameEPbutton to null, until set; neither is tied to the view's own id.
     */
    private int idEPbutton;
    private String nameEPbutton;

    public EPButton(Context context) {
        super(context);
    }

    public EPButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EPButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public int getIdEPbutton() {
        return idEPbutton;
    }

    public void setIdEPbutton(int idEPbutton) {
        this.idEPbutton = idEPbutton;
    }

    public String getNameEPbutton() {
        return nameEPbutton;
    }

    public void setNameEPbutton(String nameEPbutton) {
        this.nameEPbutton = nameEPbutton;
    }
}
