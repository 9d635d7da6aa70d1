package com.android.ksd.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.ksd.R;
import com.android.ksd.service.Connection_service;
import com.android.ksd.service.DataBaseConfig;
import com.android.ksd.tools.AffichArticleAdapterListener;
import com.android.ksd.tools.ComptesAdapterListener;
import com.android.ksd.tools.Const;
import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;

public class EcranPrincipale extends Activity implements View.OnClickListener,
		ComptesAdapterListener, AffichArticleAdapterListener {

	
	String TAG = "EcranPrincipale";

	/**
	 * Shared by every instance. Dialog buttons set it back to false, and the error path of
	 * messageVendeurDansEcranDeSaisieConfig checks it so that only one error dialog opens at a
	 * time.
	 */
	public static boolean isAnyDialogShowing = false;


	/**
	 * Static, so one single-thread scheduler serves every instance of this activity.
	 */
	static ScheduledExecutorService schedulerMessagesVendeur = Executors
	.newSingleThreadScheduledExecutor();
	
	ScheduledFuture<?> resultScheduledFuture;
	

	/**
	 * Shared Fermer handler: it clears the dialog flag and reinitialises the pools through
	 * Const.initPools.
	 */
	DialogInterface.OnClickListener cancelShowingCL = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			isAnyDialogShowing = false;
			Const.initPools();
		}
	};

	
	/**
	 * Top menu for the vendor-message settings: timeout, vibration and entry-screen display. No
	 * item is preselected (index -1).
	 */
	private void configMessageVendeur() {
		final List<String> dureeList = Arrays.asList(
				getResources().getString(R.string.Timeout_reception),
				getResources().getString(R.string.Vibration_Message_Vendeur),
				getResources().getString(R.string.Ecran_de_saisie_egalement));

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		Log.e(TAG, "31844 2533 Choisir dans la liste");
		builder.setTitle(R.string.Message_vendeur);

		int selectedIndex = -1;
		DataBaseConfig myData = new DataBaseConfig(this);

		myData.close();

		builder.setSingleChoiceItems(
				dureeList.toArray(new CharSequence[dureeList.size()]),
				selectedIndex, null);

		builder.setNegativeButton(R.string.Valider,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						
						try {
							Log.e(TAG, "selected index = "
									+ ((AlertDialog) dialog).getListView()
											.getCheckedItemPosition());

							// -1 means no item was checked. The warning's Fermer button reopens
							// this menu instead of saving.
							if (((AlertDialog) dialog).getListView().getCheckedItemPosition() == -1) {// Aucun
																					// element
																					// n a
																					// ete
																					// choisi
								AlertDialog.Builder builder = new AlertDialog.Builder(
										EcranPrincipale.this);
								builder.setTitle(R.string.Attention);

								builder.setMessage(R.string.Aucun_element_de_la_liste_n_a_ete_choisi);

								builder.setPositiveButton(
										R.string.Fermer,
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog, int which) {
												configMessageVendeur();
											}
										});

								builder.show();
							} else {

								// Dispatch compares the label text rather than the index, so
								// reordering dureeList does not change which screen opens.
								if (dureeList
										.get(((AlertDialog) dialog)
												.getListView()
												.getCheckedItemPosition())
										.equals(getResources()
												.getString(
														R.string.Timeout_reception))) {

									messageVendeurTimeoutConfig();

								} else if (dureeList
										.get(((AlertDialog) dialog)
												.getListView()
												.getCheckedItemPosition())
										.equals(getResources()
												.getString(
														R.string.Ecran_de_saisie_egalement))) {

									messageVendeurDansEcranDeSaisieConfig();

								} else if (dureeList
										.get(((AlertDialog) dialog)
												.getListView()
												.getCheckedItemPosition())
										.equals(getResources()
												.getString(
														R.string.Vibration_Message_Vendeur))) {

									messageVendeurVibrationsConfig();
								}
							}
						} catch (Exception e) {
							Log.e(TAG,
									"erreur afficheConfigModel Message vendeur valider: "
											+ e.getMessage());

							new AlertDialog.Builder(EcranPrincipale.this)
									.setTitle("ERREUR 3209:")
									.setMessage(
											"erreur configMessageVendeur :"
													+ e.getMessage())
									.setNeutralButton(R.string.Fermer, null)
									.show();

						}

					}
				});

		builder.setPositiveButton(R.string.Revenir,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						isAnyDialogShowing = false;
						Configuration();
					}
				});
		builder.setNeutralButton(R.string.Fermer, cancelShowingCL);

		builder.show();
	}

	/**
	 * Offers the reception timeout choices: Inactif, then 30, 40, 50, 60 or 120 seconds.
	 */
	private void messageVendeurTimeoutConfig() {
		final List<String> dureeList = Arrays.asList(
				getResources().getString(R.string.Inactif), "30 "
						+ getResources().getString(R.string.secondes), "40 "
						+ getResources().getString(R.string.secondes), "50 "
						+ getResources().getString(R.string.secondes), "60 "
						+ getResources().getString(R.string.secondes), "120 "
						+ getResources().getString(R.string.secondes));

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		Log.e(TAG, "31844 2533 Choisir dans la liste");
		builder.setTitle(R.string.Choisir_dans_la_liste);

		DataBaseConfig myData = new DataBaseConfig(this);

		String DureeMessageVendeur = myData.getDureeMessageVendeur();
		myData.close();

		builder.setSingleChoiceItems(
				dureeList.toArray(new CharSequence[dureeList.size()]),
				dureeList.indexOf(DureeMessageVendeur), null);

		builder.setNegativeButton(R.string.Valider,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						try {
							DataBaseConfig data = new DataBaseConfig(
									EcranPrincipale.this);
							// With nothing checked, getCheckedItemPosition returns -1, so
							// dureeList.get throws; the outer catch then shows ERREUR 3278 and
							// nothing is saved.
							String dureeMessageVendeur = data
									.setDureeMessageVendeur(dureeList
											.get(((AlertDialog) dialog)
													.getListView()
													.getCheckedItemPosition()));
							data.close();
							try {

								// Cancel the pending check and shut down the shared scheduler
								// before a new check may be started below, so no earlier timeout
								// keeps running alongside the new one.
								if (resultScheduledFuture != null) {
									Log.e(TAG,
											"31856   cancel resultScheduledFuture 3320");

									Boolean mayInterruptIfRunning = true;
									resultScheduledFuture
											.cancel(mayInterruptIfRunning);
									schedulerMessagesVendeur.shutdown();
								}
							} catch (Exception e) {
								showError("onPause", e);
							}

							// Choosing Inactif leaves the check stopped; any other label restarts
							// it with the saved value.
							if (!dureeMessageVendeur
									.equals(getResources().getString(
											R.string.Inactif))) {
								Log.e(TAG,
										"31856 lancerCheckMsgVd 3301");
								lancerCheckMsgVd(dureeMessageVendeur);
							}

							// After a successful save the top menu is shown again.
							configMessageVendeur();
						} catch (Exception e) {
							Log.e(TAG,
									"erreur config timeout des message vendeur: "
											+ e.getMessage());

							new AlertDialog.Builder(EcranPrincipale.this)
									.setTitle("ERREUR 3278:")
									.setMessage(
											"erreur configurations timeout des message vendeur:"
													+ e.getMessage())
									.setNeutralButton(R.string.Fermer, null)
									.show();

						}
					}
				});

		builder.setPositiveButton(R.string.Revenir,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						isAnyDialogShowing = false;

						configMessageVendeur();
					}
				});
		// On cancel when the dialog closes:
		builder.setNeutralButton(R.string.Fermer, cancelShowingCL);
		builder.show();
	}

	/**
	 * Vibration length for vendor messages, kept in milliseconds under Const.M_V_VIBRATIONS.
	 */
	private void messageVendeurVibrationsConfig() {
		final List<String> dureeList = Arrays.asList(
				getResources().getString(R.string.Inactif), "100 "
						+ getResources().getString(R.string.millisecondes),
				"500 "
						+ getResources().getString(R.string.millisecondes),
				"1000 "
						+ getResources().getString(R.string.millisecondes),
				"5000 "
						+ getResources().getString(R.string.millisecondes));

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		Log.e(TAG, "31844 2533 Choisir dans la liste");
		builder.setTitle(R.string.Choisir_dans_la_liste);

		// The read goes through Const.currentContext and the write through this activity, but both
		// use the same preference name and MODE_PRIVATE, so they reach the same file.
		SharedPreferences ConfigMsgVend = Const.currentContext
				.getSharedPreferences(Const.M_V_CONFIG, Context.MODE_PRIVATE);

		int val = ConfigMsgVend.getInt(Const.M_V_VIBRATIONS, 0);

		// Maps the stored milliseconds back to a list index: 0, 100, 500, 1000 and 5000 give 0 to
		// 4. Any other stored value adds no list to the dialog.
		switch (val) {
		case 0:
			builder.setSingleChoiceItems(
					dureeList.toArray(new CharSequence[dureeList.size()]), 0,
					null);
			break;
		case 100:
			builder.setSingleChoiceItems(
					dureeList.toArray(new CharSequence[dureeList.size()]), 1,
					null);
			break;
		case 500:
			builder.setSingleChoiceItems(
					dureeList.toArray(new CharSequence[dureeList.size()]), 2,
					null);
			break;
		case 1000:
			builder.setSingleChoiceItems(
					dureeList.toArray(new CharSequence[dureeList.size()]), 3,
					null);
			break;
		case 5000:
			builder.setSingleChoiceItems(
					dureeList.toArray(new CharSequence[dureeList.size()]), 4,
					null);
			break;

		}
		
		builder.setNegativeButton(R.string.Valider,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						try {

							SharedPreferences.Editor configMsgVendeur = getSharedPreferences(
									Const.M_V_CONFIG, Context.MODE_PRIVATE)
									.edit();

							// List index to milliseconds, the reverse of the switch above; for
							// example index 2 stores 500.
							switch (((AlertDialog) dialog).getListView()
									.getCheckedItemPosition()) {
							case 0:
								configMsgVendeur.putInt(
										Const.M_V_VIBRATIONS, 0);

								break;

							case 1:
								configMsgVendeur
										.putInt(
												Const.M_V_VIBRATIONS,
												100);

								break;

							case 2:
								configMsgVendeur
										.putInt(
												Const.M_V_VIBRATIONS,
												500);
								break;

							case 3:
								configMsgVendeur
										.putInt(
												Const.M_V_VIBRATIONS,
												1000);
								break;

							case 4:
								configMsgVendeur
										.putInt(
												Const.M_V_VIBRATIONS,
												5000);
								break;

							// -1 (nothing checked) and any unexpected index store 0, the Inactif
							// entry.
							default:
								configMsgVendeur.putInt(
										Const.M_V_VIBRATIONS, 0);
								break;

							}

							// Commit the edits!
							configMsgVendeur.commit();
							configMessageVendeur();
						} catch (Exception e) {
							Log.e(TAG,
									"erreur vibration config save : "
											+ e.getMessage());

							new AlertDialog.Builder(EcranPrincipale.this)
									.setTitle("ERREUR 3326:")
									.setMessage(
											"Problème pendant le sauvegard des paramétres de vibrations :"
													+ e.getMessage())
									.setNeutralButton(R.string.Fermer, null)
									.show();

						}

					}
				});

		builder.setPositiveButton(R.string.Revenir,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						isAnyDialogShowing = false;

						configMessageVendeur();
					}
				});
		// On cancel when the dialog closes:
		builder.setNeutralButton(R.string.Fermer, cancelShowingCL);
		builder.show();
	}

	
	/**
	 * Toggles whether vendor messages also appear on the entry screen, kept as a boolean under
	 * Const.M_V_ECRAN_SAISIE with false as the default.
	 */
	void messageVendeurDansEcranDeSaisieConfig() {

		try {
			CharSequence[] ConfigModels = {
					getResources().getString(R.string.Activer),
					getResources().getString(R.string.Desactiver) };
	
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			String title = getResources().getString(R.string.Message_vendeur) + " dans l'" + 
					getResources().getString(R.string.Ecran_de_saisie_egalement);
	
			builder.setTitle(title);
			SharedPreferences ConfigM_V = Const.currentContext
					.getSharedPreferences(Const.M_V_CONFIG,
							Context.MODE_PRIVATE);
	
			boolean valDefaut = false;
			boolean ecranDeSaisie = ConfigM_V.getBoolean(
					Const.M_V_ECRAN_SAISIE, valDefaut);
			Log.i(TAG, "31346 Config M_V_ECRAN_SAISIE="+ecranDeSaisie);
	
			int checkItemIndex;
	
			// Activer is index 0 and stands for true; Desactiver is index 1.
			if (ecranDeSaisie == true) {
				checkItemIndex = 0;
	
			} else {
				checkItemIndex = 1;
			}
	
			final boolean type0 = ecranDeSaisie;
	
			builder.setSingleChoiceItems(ConfigModels, checkItemIndex,
					new DialogInterface.OnClickListener() {
	
						@Override
						public void onClick(DialogInterface dialog, int item) {
	
						}
					});
	
			
			
			
			builder.setNegativeButton(R.string.Valider,
					new DialogInterface.OnClickListener() {
	
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// If neither position reads as checked, type keeps its default of true
							// (Activer).
							SparseBooleanArray checked = ((AlertDialog) dialog)
									.getListView()
									.getCheckedItemPositions();
							
							boolean type = true;
							
							
							if (checked.get(0)) {
								type = true;
			
							} else if (checked.get(1)) {
								type = false;
							}
	
							SharedPreferences.Editor configMsgVendeur = getSharedPreferences(
									Const.M_V_CONFIG,
									Context.MODE_PRIVATE).edit();
							// The key is written only when the choice differs from the value shown
							// at opening. commit still runs, with an empty edit when nothing
							// changed.
							if (type != type0) {
								configMsgVendeur.putBoolean(
										Const.M_V_ECRAN_SAISIE, type);
							}
	
							// Commit the edits!
							configMsgVendeur.commit();
							configMessageVendeur();
	
						}
					});
	
			builder.setNeutralButton(R.string.Fermer, cancelShowingCL);
	
			builder.setPositiveButton(R.string.Revenir,
					new DialogInterface.OnClickListener() {
	
						@Override
						public void onClick(DialogInterface dialog, int which) {
							isAnyDialogShowing = false;
	
							configMessageVendeur();
						}
					});
	
			
			
			
			builder.show();
	
		} catch (Exception e) {
			AlertDialog.Builder myException = new AlertDialog.Builder(this);
			myException.setTitle("ERREUR 3343: ");
			myException.setMessage(e.getMessage());
			myException.setPositiveButton(R.string.Fermer, cancelShowingCL);
			// The error dialog is shown only if no other dialog is flagged as showing. It sets the
			// flag itself, and cancelShowingCL clears it again on Fermer.
			if (!isAnyDialogShowing){
				isAnyDialogShowing = true;
				
				Const.initPools();
				
				myException.show();
			}

		}

	}

	
	
	/**
	 * Edits the mobile printer type and its two parameters. The meaning of the two fields follows
	 * the selected type.
	 */
	private void printerParams() {
		try {
			
			
			View dialogView = LayoutInflater.from(this).inflate(R.layout.printers, null);
			
			final RadioButton rbPrinterBluetooth = (RadioButton) dialogView.findViewById(R.id.rbPrinterBluetooth);
			RadioButton rbPrinterNetwork = (RadioButton) dialogView.findViewById(R.id.rbPrinterNetwork);
			final TextView tvPrinterVar0 = (TextView) dialogView.findViewById(R.id.tvPrinterVar0);
			final TextView tvPrinterVar1 = (TextView) dialogView.findViewById(R.id.tvPrinterVar1);
			final EditText etPrinterVar0 = (EditText) dialogView.findViewById(R.id.etPrinterVar0);
			final EditText etPrinterVar1 = (EditText) dialogView.findViewById(R.id.etPrinterVar1);
		

			DataBaseConfig myData = new DataBaseConfig(this);
	
			String printerType = myData.getPrinterType();
	
			
			String printerVar0 = myData.getPrinterVar0();
			String printerVar1 = myData.getPrinterVar1();

			myData.close();
	
			// printerType is stored as "0" for Bluetooth or "1" for network, matching what Valider
			// writes. A null or non-numeric value makes parseInt throw, and showError reports it.
			switch (Integer.parseInt(printerType)) {
			
			case 0:
				etPrinterVar1.setVisibility(View.INVISIBLE);
				rbPrinterBluetooth.setChecked(true);
				tvPrinterVar0.setText(getResources().getString(R.string.libelle));
				tvPrinterVar1.setText("");
				break;

			case 1:
				rbPrinterNetwork.setChecked(true);
				tvPrinterVar0.setText("IP");
				tvPrinterVar1.setText("Port");
				
				break;

			}
			
			etPrinterVar0.setText(printerVar0);
			etPrinterVar1.setText(printerVar1);
			
			// Only the Bluetooth button has a listener. It fires both when checked and when
			// unchecked, so the unchecked branch shows the IP and Port fields.
			rbPrinterBluetooth.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					try {
						if (isChecked){
							tvPrinterVar0.setText("SSID");
							tvPrinterVar1.setText("");
							tvPrinterVar1.setVisibility(View.INVISIBLE);
							etPrinterVar1.setVisibility(View.INVISIBLE);
						} else {
							tvPrinterVar0.setText("IP");
							tvPrinterVar1.setText("Port");
							tvPrinterVar1.setVisibility(View.VISIBLE);
							etPrinterVar1.setVisibility(View.VISIBLE);
						}
						
						// Both fields are cleared on every switch, so values typed for one printer
						// type are not carried over to the other.
						etPrinterVar0.setText("");
						etPrinterVar1.setText("");
						
					} catch (Exception e) {
						showError("rbPrinterBluetooth.setOnCheckedChangeListener",e);
					}
				}
			});
			
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
	
			builder.setTitle(getResources().getString(R.string.Imprimante_mobile));
		
	
			builder.setView(dialogView);
			
			builder.setNegativeButton(R.string.Valider,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
	
							DataBaseConfig myData = null;
							try {
								myData = new DataBaseConfig(
										EcranPrincipale.this);
							} catch (Exception e) {
	
	
								e.printStackTrace();
							}
																
							
							if (rbPrinterBluetooth.isChecked()){
								// Written as the strings "0" and "1", which the parseInt switch
								// above reads back.
								myData.setPrinterType("0");
							} else {
								myData.setPrinterType("1");
							}
							
							try {
								
								myData.setPrinterVar0(etPrinterVar0.getEditableText().toString());
								myData.setPrinterVar1(etPrinterVar1.getEditableText().toString());
						
	
								myData.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
	
						}
	
	
					});
	
			
			
			
			builder.setPositiveButton(R.string.Revenir,
					new DialogInterface.OnClickListener() {
	
						@Override
						public void onClick(DialogInterface dialog, int which) {
							afficheConfigModel(getResources().getString(R.string.Imprimante_mobile));
	
						}
					});
	
			builder.setNeutralButton(R.string.Fermer, null);
	
			builder.show();
		
		} catch (Exception e) {
			showError("printerParams",e);
		}

	}

	
		
	/**
	 * Edits the ticket parameters: the paper width through the radio buttons, and the other
	 * entries through PrinterTicketAdapter.
	 */
	private void printersTicket() {
		try {
			
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
	
			builder.setTitle(getResources().getString(R.string.parametresDuTicket));
		
			final View dialogView = LayoutInflater.from(this).inflate(R.layout.printersticket, null);
	
			builder.setView( dialogView);
			
	
			DataBaseConfig myData = new DataBaseConfig(this);
	
			final Hashtable<String, String> mobilePrinterParams = myData.getMobilePrinterParams();
	
			// A missing nom_clef row is inserted with value '1' and also put into the local map,
			// so the adapter and the later save both see it.
			if (mobilePrinterParams.get("nom_clef") == null){
				myData.insertNewParam("insert into  mobilePrinter values(20,'nom_clef','1')" );
				mobilePrinterParams.put("nom_clef", "1"); 
			}
			myData.close();
	
			final RadioButton rb58mm  = (RadioButton) dialogView.findViewById(R.id.rb58mm);
			final RadioButton rb80mm  = (RadioButton) dialogView.findViewById(R.id.rb80mm);
			// largeur "1" means 80 mm and any other value 58 mm. If the largeur entry is missing,
			// get returns null and the equals call throws; showError then reports it.
			if (mobilePrinterParams.get("largeur").equals("1")){
				rb80mm.setChecked(true);
			} else {
				rb58mm.setChecked(true);
			}
			
			// The adapter receives the same map instance that Valider later writes back with
			// setMobilePrinterParams.
			PrinterTicketAdapter printerTicketAdapter = 
					new PrinterTicketAdapter(this, mobilePrinterParams );
			builder.setAdapter(printerTicketAdapter, (DialogInterface.OnClickListener) null);
			
			
			
			builder.setNegativeButton(R.string.Valider,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
	
	
							
							try {
								
								// Only largeur is updated here. The rest of the map is saved as it
								// stands.
								if (rb80mm.isChecked()){
									mobilePrinterParams.put("largeur", "1"); 
								} else {
									mobilePrinterParams.put("largeur", "0"); 
								}
								
								DataBaseConfig myData = new DataBaseConfig(
										EcranPrincipale.this);
								
								myData.setMobilePrinterParams(mobilePrinterParams);
								
								
								myData.close();
							} catch (Exception e) {
	
							}
	
						}
	
	
					});
	
			
			
			
			builder.setPositiveButton(R.string.Revenir,
					new DialogInterface.OnClickListener() {
	
						@Override
						public void onClick(DialogInterface dialog, int which) {
							afficheConfigModel(getResources().getString(R.string.Imprimante_mobile));
	
						}
					});
	
			builder.setNeutralButton(R.string.Fermer, null);
	
			builder.show();
		
		} catch (Exception e) {
			showError("printerParams",e);
		}
	
	}

	
	/**
	 * Runs the network test and shows the result. Both result dialogs offer a retest.
	 */
	private void Menu_Pinguer() {
		try {


			// Element 0 of the ping result is the error text, element 1 the connection and element
			// 2 the "true" error marker.
			List<?> liste1 = Connection_service.getInstance()
					.ping(SimpleServiceController.TimeOut);
			String Erreur = (String) liste1.get(0);
			HttpURLConnection connection = (HttpURLConnection) liste1.get(1);
			if ((String) liste1.get(2) == "true") {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("2131034220 3104");

				builder.setMessage(Erreur);

				builder.setNegativeButton(R.string.Fermer,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								isAnyDialogShowing = false;
							}
						});

				builder.setPositiveButton(R.string.Tester_à_nouveau,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								isAnyDialogShowing = false;
								// Tester à nouveau runs the whole ping again, opening a fresh
								// result dialog.
								Menu_Pinguer();
							}
						});

				builder.show();
			} else {
				AlertDialog.Builder builder1 = new AlertDialog.Builder(this);

				builder1.setTitle(getResources().getString(R.string.Resultat_du_test));

				builder1.setMessage(getResources().getString(R.string.Aucun_probleme_n_a_ete_detecte_sur_le_reseau));

				builder1.setNegativeButton(R.string.Fermer,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								isAnyDialogShowing = false;

							}
						});

				builder1.setPositiveButton(R.string.Tester_à_nouveau,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								isAnyDialogShowing = false;
								Menu_Pinguer();
							}
						});

				builder1.show();
			}
		} catch (Exception e1) {
			
			showMessage(getResources().getString(R.string.Resultat_du_test), getResources().getString(R.string.Une_exception_du_test_de_reseau_a_ete_levee));

		}
	}


}
