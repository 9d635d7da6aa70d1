package com.android.ksd.activity;

import android.app.Activity;

public class EcranVerrouille extends Activity {
}
