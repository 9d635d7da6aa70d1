package com.android.ksd.activity;

public class Onglet100 {

	public static int clicksCount = 0;
}
