package com.android.ksd.service;

import android.content.Context;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import org.jdom.Document;

public class Connection_service {

	public static LinkedList<Thread> fifoThreads = new LinkedList<Thread>();
	private static Connection_service instance = null;

	public static synchronized Connection_service getInstance() {
		if (instance == null) {
			instance = new Connection_service();
		}
		return instance;
	}

	public List<Object> ping(int timeOut) {
		return null;
	}

	public String FileConfig() {
		return "false";
	}

	public boolean isIPModified() {
		return false;
	}

	public void refreshIPAddress() {
	}

	public File s(Context context, int timeOut, String poidsFaible) {
		return null;
	}

	public Document s1(Context context, int timeOut, String poidsFaible) {
		return null;
	}

	public Document sendSocket(Context context, int timeOut, int type, List<String> liste) {
		return null;
	}

	public Document sendtestASCII(Context context, int timeOut, int type, List<String> liste) {
		return null;
	}

	public Document appelCmpte(Context context, int timeOut, List<String> liste) {
		return null;
	}

	public Document sendOneWord(Context context, int timeOut, String mot) {
		return null;
	}

	public Document sendCompil(Context context, int timeOut) {
		return null;
	}

	public File sendReponse(Context context, int timeOut, String montant) {
		return null;
	}
}
