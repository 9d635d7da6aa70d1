package com.android.ksd.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.ksd.R;
import com.android.ksd.service.DataBaseConfig;
import com.android.ksd.tools.Const;

/**
 * Ecran de verrouillage ouvert par l'écran principal après la durée de verrouillage sans
 * activité: le bon code de verrouillage ramène au démarrage de l'application.
 */
public class EcranVerrouille extends Activity {

	EditText input;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Const.currentContext = this;
		setContentView(R.layout.ecranverrouille);
		input = (EditText) findViewById(R.id.input);
		Const.disableSoftInputFromAppearing(input);
	}

	public void chiffre(View v) {
		input.append(((Button) v).getText());
	}

	public void effacer(View v) {
		input.setText("");
	}

	public void valider(View v) {
		DataBaseConfig myData = new DataBaseConfig(this);
		String code = myData.getCodeVerrouillage();
		myData.close();
		if (input.getText().toString().equals(code)) {
			startActivity(new Intent(this, SimpleServiceController.class));
			finish();
		} else {
			input.setText("");
			new AlertDialog.Builder(this).setTitle(R.string.Ecran_verrouille)
					.setMessage(R.string.Code_de_securite_est_incorrect).setNeutralButton(R.string.Fermer, null).show();
		}
	}

	/** L'écran reste verrouillé: le retour est sans effet. */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
}
