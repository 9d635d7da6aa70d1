package com.android.ksd;

import android.app.Application;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Base des tests contre la caisse de test: une caisse par classe, une installation neuve par test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AvecCaisse {

	static int port;
	Application app;

	@BeforeClass
	public static void caisse() throws Exception {
		port = Appli.demarrerCaisse();
	}

	@Before
	public void installer() throws Exception {
		app = Appli.installationNeuve();
		Appli.connecterWifi("KSD");
	}
}
