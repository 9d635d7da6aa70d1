package com.alretix.wifi.connecter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;
import android.widget.Toast;

import com.android.ksd.R;

/**
 * Se connecter au réseau choisi dans TestWifiScan (action CONNECT_OR_EDIT, extra HOTSPOT): le mot
 * de passe est demandé quand le réseau est sécurisé.
 */
public class ConnecterActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final ScanResult result = getIntent().getParcelableExtra("com.alretix.wifi.connecter.extra.HOTSPOT");
		if (Wifi.getSecurite(result).equals("NONE")) {
			connecter(result, "");
			return;
		}
		final EditText motDePasse = new EditText(this);
		motDePasse.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		new AlertDialog.Builder(this).setTitle(getString(R.string.wifi_connect_to) + " " + result.SSID)
				.setMessage(R.string.please_type_passphrase).setView(motDePasse)
				.setNegativeButton(R.string.connect, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						connecter(result, motDePasse.getText().toString());
					}
				}).setPositiveButton(R.string.Annuler, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).setCancelable(false).show();
	}

	void connecter(ScanResult result, String motDePasse) {
		WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (!Wifi.connectToNewNetwork(this, wifi, result, motDePasse, 0)) {
			Toast.makeText(this, R.string.Connexion_echouee_verifier_le_mot_de_passe, Toast.LENGTH_LONG).show();
		}
		finish();
	}
}
