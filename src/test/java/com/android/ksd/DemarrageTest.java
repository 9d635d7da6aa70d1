package com.android.ksd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;

import com.android.ksd.activity.SimpleServiceController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DemarrageTest {

	@Before
	public void avant() throws Exception {
		Appli.installationNeuve();
		Appli.connecterWifi("KSD");
	}

	@Test
	public void installationNeuveDemandeAdresseDeLaCaisse() {
		Robolectric.buildActivity(SimpleServiceController.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertEquals("Setup KSD", shadowOf(dialog).getTitle().toString());
		assertEquals("50010", ((EditText) dialog.findViewById(R.id.ET_PortNum)).getText().toString());
		assertEquals("127.0.0.1", ((EditText) dialog.findViewById(R.id.ET_AdresseIPTab)).getText().toString());
	}
}
