package com.android.ksd.activity;

import android.app.Activity;

import com.android.ksd.tools.Caddie;

import java.util.ArrayList;
import java.util.List;

public class Ticket extends Activity {

	public static Ticket currentTicket = null;
	public static boolean parsingRespense = false;
	public static List<Caddie> listCad = new ArrayList<Caddie>();
	public static String aideEnours = "";
	public static String triArticles = "";
}
