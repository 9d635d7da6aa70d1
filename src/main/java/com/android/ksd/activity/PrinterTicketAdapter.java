package com.android.ksd.activity;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.android.ksd.R;
import com.android.ksd.tools.BillParam;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Les réglages de la note de l'imprimante mobile: une case par rubrique imprimée ou non, le
 * nombre de sauts de ligne final. Chaque changement est écrit dans la table reçue, que le
 * dialogue enregistre ensuite.
 */
public class PrinterTicketAdapter extends BaseAdapter {

	private static final String[][] GROUPES = {
			{ "logo", "nom", "adresse", "localite", "cp", "ville", "pays", "tel", "fax", "mobile", "mail" },
			{ "PU" },
			{ "texte_pied_fact1", "texte_pied_fact2", "heure", "code_ape", "no_siret", "no_tva", "nom_clef" } };

	private LayoutInflater mInflater;
	private Hashtable<String, String> mobilePrinterParams;
	private List<BillParam> params = new ArrayList<BillParam>();

	public PrinterTicketAdapter(Context context, Hashtable<String, String> mobilePrinterParams) {
		this.mInflater = LayoutInflater.from(context);
		this.mobilePrinterParams = mobilePrinterParams;
		for (String[] groupe : GROUPES) {
			for (String cle : groupe) {
				params.add(new BillParam(cle, true));
			}
			params.add(new BillParam(true));
		}
		params.add(new BillParam("nbr_sauts", mobilePrinterParams.get("nbr_sauts"), true));
	}

	public int getCount() {
		return params.size();
	}

	public Object getItem(int position) {
		return params.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final BillParam param = params.get(position);
		View v;
		if (param.getEdiTxt()) {
			v = mInflater.inflate(R.layout.billparam2, parent, false);
			EditText edit = (EditText) v.findViewById(R.id.edTxtBillParamC);
			edit.setText(param.getValue());
			edit.addTextChangedListener(new TextWatcher() {
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				public void afterTextChanged(Editable s) {
					param.setValue(s.toString());
					mobilePrinterParams.put(param.getLib(), s.toString());
				}
			});
		} else {
			v = mInflater.inflate(R.layout.billparam, parent, false);
			CheckBox check = (CheckBox) v.findViewById(R.id.cbBillParamC);
			if (param.isSeparate()) {
				check.setVisibility(View.GONE);
				return v;
			}
			check.setChecked("1".equals(mobilePrinterParams.get(param.getLib())));
			check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					mobilePrinterParams.put(param.getLib(), isChecked ? "1" : "0");
				}
			});
		}
		((TextView) v.findViewById(R.id.tvBillParamLib)).setText(param.getLib());
		return v;
	}
}
