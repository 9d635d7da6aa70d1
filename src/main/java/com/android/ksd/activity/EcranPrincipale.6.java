package com.android.ksd.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.ksd.R;
import com.android.ksd.service.DataBaseConfig;
import com.android.ksd.service.Myapp;
import com.android.ksd.tools.AffichArticleAdapterListener;
import com.android.ksd.tools.ComptesAdapterListener;
import com.android.ksd.tools.Const;
import com.alretix.wifi.connecter.TestWifiScan;

public class EcranPrincipale extends Activity implements View.OnClickListener, ComptesAdapterListener, AffichArticleAdapterListener
{
	/**
	 * This static flag is shared by every instance. While it is true, the error dialogs below are
	 * not shown, so each place that sets it must be paired with a listener that clears it.
	 */
	public static boolean isAnyDialogShowing = false;
	public AlertDialog build;
	public Button clavier_0;
	public Button clavier_1;
	public Button clavier_2;
	public Button clavier_3;
	public Button clavier_4;
	public Button clavier_5;
	public Button clavier_6;
	public Button clavier_7;
	public Button clavier_8;
	public Button clavier_9;
	public Button clavier_vider;
	public String gestionChoisi;
	public EditText input;
	String TAG="EcranPrincipale";
	public MyCount counter = null;

	// ferme le dialogue et libere le verrou d'affichage des dialogues
	DialogInterface.OnClickListener cancelShowingCL = new DialogInterface.OnClickListener ()
	{
		@Override
		public void onClick (DialogInterface dialog, int which)
		{
			// This resets the flag that the error branches set before showing. If it were not
			// cleared, every later error dialog would stay suppressed.
			isAnyDialogShowing = false;
			Const.initPools();
		}
	};
	public AlertDialog alert0 = null;

	/**
	 * Affiche le dialogue de configuration correspondant a l'element choisi dans le menu
	 */
	public void afficheConfigModel (String ConfigChoisi)
	{
		// This try covers only building and showing the dialogs. Button handlers run later, on
		// click, and any exception they throw is not caught here.
		try
		{
			
			// ----------------------------------------------------------------------------------------------
			// MENU Remet addresse ip defaut
			// ----------------------------------------------------------------------------------------------
			if (ConfigChoisi.equals (this.getResources ().getString (R.string.Remet_adresse_ip)))
			{
				menuRemetAddressIP ();
				
			}
			// ----------------------------------------------------------------------------------------------
			// ----------------------------------------------------------------------------------------------
			// AJOUT Addresses IP
			// ----------------------------------------------------------------------------------------------
			else if (ConfigChoisi.equals (this.getResources ().getString (R.string.Adresses_IP)))
			{
				AlertDialogConfig();
				
			}
			// ----------------------------------------------------------------------------------------------
			// ----------------------------------------------------------------------------------------------
			// MENU
			// affiche le message pour le vendeur
			// ----------------------------------------------------------------------------------------------
			else if (ConfigChoisi.equals (this.getResources ().getString (R.string.Message_vendeur)))
			{
				configMessageVendeur ();
				
			}
			// ----------------------------------------------------------------------------------------------
			// ----------------------------------------------------------------------------------------------
			// AJOUT un menu qui choisit le mode d'affichage jour / nuit
			// ----------------------------------------------------------------------------------------------
			else if (ConfigChoisi.equals (this.getResources ().getString (R.string.Mode_d_affichage)))
			{
				try
				{
					// The order of the items fixes the indices, with 0 for jour and 1 for nuit.
					// Both the pre-check and the Valider handler rely on these indices.
					final CharSequence[] ConfigModels =
						{
								getResources ().getString (R.string.Mode_jour),
								getResources ().getString (R.string.Mode_nuit) };
					AlertDialog.Builder builder = new AlertDialog.Builder (this);
					builder.setTitle (R.string.Mode_d_affichage);
					
					// lit le mode d'affichage enregistre pour cocher l'option jour|nuit
					DataBaseConfig myData = new DataBaseConfig (EcranPrincipale.this);
					
					final String type0 = myData.getTypeStyleAffichage ();
					
					myData.close ();
					final int checked;
					// Only "jour" and "nuit" pre-select an item. Any other stored value gives -1,
					// which leaves the list unchecked.
					if (type0.equals ("jour"))
					{
						checked = 0;
					}
					else if (type0.equals ("nuit"))
					{
						checked = 1;
					}
					else
					{
						checked = -1;
					}
					
					// The item listener does nothing. The selection is read from the list only
					// when Valider is pressed.
					builder.setSingleChoiceItems (ConfigModels, checked, new DialogInterface.OnClickListener ()
					{
						@Override
						public void onClick (DialogInterface dialog, int item)
						{
							
						}
					});
					
					builder.setNegativeButton (R.string.Valider, new DialogInterface.OnClickListener ()
					{
						public void onClick (DialogInterface dialog, int which)
						{
							
							// In a single-choice list, the returned array is true only at the
							// selected position.
							SparseBooleanArray checkedItem = ((AlertDialog) dialog).getListView ().getCheckedItemPositions ();
							
							// If nothing is checked, Valider saves "jour".
							String type = "jour";
							if (checkedItem.get (0))
							{
								type = "jour";
							}
							else if (checkedItem.get (1))
							{
								type = "nuit";
							}
							
							// The setting is written, and the Ticket held by Myapp is finished,
							// only when the choice differs from the stored value. An unchanged
							// choice writes nothing.
							if (!type.equals (type0))
							{
								DataBaseConfig myData = new DataBaseConfig (EcranPrincipale.this);
								
								myData.setTypeStyleAffichage (type);
								
								myData.close ();
								
								Myapp ob = (Myapp) getApplicationContext ();
								Log.v (TAG, "getTicket 2476");
								Ticket tic = ob.getTicket ();
								
								if (tic != null)
								{
									
									tic.finish ();
								}
								
							}
							
							// Valider always leads back to the configuration menu, whether or not
							// anything changed.
							Menu_Config ();
						}
					});
					
					builder.setNeutralButton (R.string.Fermer, cancelShowingCL);
					
					builder.setPositiveButton (R.string.Revenir, new DialogInterface.OnClickListener ()
					{
						public void onClick (DialogInterface dialog, int which)
						{
							// Revenir clears the dialog flag before going back to the
							// configuration menu.
							isAnyDialogShowing = false;
							Menu_Config ();
						}
					});
					
					builder.show ();
				} // end of try
				catch (Exception e)
				{
					AlertDialog.Builder builderQuitter2 = new AlertDialog.Builder (EcranPrincipale.this);
					builderQuitter2.setTitle ("Erreur 2814: ConfigChoisi.equals(Mode d'affichage)");
					builderQuitter2.setMessage (e.getMessage ());
					builderQuitter2.setPositiveButton (R.string.Fermer, cancelShowingCL);
					// The error is shown only if no other dialog holds the flag. The flag is set
					// first, and the Fermer listener clears it on close.
					if (!isAnyDialogShowing)
					{
						isAnyDialogShowing = true;
						Const.initPools();
						builderQuitter2.show ();
					}
				}
				
			}
			// ----------------------------------------------------------------------------------------------
			// ----------------------------------------------------------------------------------------------
			// AJOUT Duree TimeOut
			// ----------------------------------------------------------------------------------------------
			else if (ConfigChoisi.equals (this.getResources ().getString (R.string.Duree_TimeOut)))
			{
				
				LayoutInflater li = LayoutInflater.from (this);
				View v = li.inflate (R.layout.dureetimeout, null);
				
				final EditText ETTimeOut = (EditText) v.findViewById (R.id.ETTimeOut);
				// The field starts with the in-memory TimeOut, not a value read back from the
				// database.
				ETTimeOut.setText (SimpleServiceController.TimeOut + "");
				AlertDialog.Builder b0 = new AlertDialog.Builder (this);
				b0.setTitle (R.string.Modifier_TimeOut);
				b0.setView (v);
				
				b0.setNeutralButton (R.string.Fermer, null);
				b0.setNegativeButton (R.string.Valider, new DialogInterface.OnClickListener ()
				{
					public void onClick (DialogInterface dialog, int which)
					{
						try
						{
							
							DataBaseConfig bdd = new DataBaseConfig (EcranPrincipale.this);
							// The value returned by setTimeOut becomes the in-memory TimeOut,
							// which keeps the field and the stored setting together. If this
							// fails, an error dialog is shown, and Configuration() still runs
							// afterwards.
							SimpleServiceController.TimeOut = bdd.setTimeOut (ETTimeOut.getEditableText ().toString ());
							bdd.close ();
							
						}
						catch (Exception e)
						{
							e.printStackTrace ();
							Log.e(TAG, "erreur afficheConfigModel Valider:" + e.getMessage ());
							AlertDialog.Builder b = new AlertDialog.Builder (EcranPrincipale.this);
							b.setMessage ("erreur afficheConfigModel Valider:" + e.getMessage ());
							b.setNeutralButton (R.string.Fermer, null);
							b.show ();
						}
						// This runs whether the save succeeded or failed, so the configuration
						// menu always reopens after Valider.
						Configuration ();
						
					}
				});
				b0.setPositiveButton (R.string.Revenir, new DialogInterface.OnClickListener ()
				{
					public void onClick (DialogInterface dialog, int which)
					{
						Configuration ();
					}
				});
				b0.show ();
				
			}
			// ----------------------------------------------------------------------------------------------
			// ----------------------------------------------------------------------------------------------
			// Gestion du reseau
			// ----------------------------------------------------------------------------------------------
			else if (ConfigChoisi.equals (this.getResources ().getString (R.string.Gestion_du_reseau)))
			{
				
				// The choice is reset on each opening so that a selection from an earlier visit is
				// not reused when Afficher is pressed with nothing selected.
				gestionChoisi = null;
				
				final CharSequence[] ConfigModels =
					{
							getResources ().getString (R.string.Ajouter),
							getResources ().getString (R.string.Modifier),
							getResources ().getString (R.string.Supprimer),
							getResources ().getString (R.string.Redemarrer_WiFi) };
				
				AlertDialog.Builder alt_bld = new AlertDialog.Builder (this);
				
				alt_bld.setTitle (R.string.Gestion_du_reseau);
				
				alt_bld.setSingleChoiceItems (ConfigModels, -1, new DialogInterface.OnClickListener ()
				{
					public void onClick (DialogInterface dialog, int item)
					{
						
						// The label text is stored rather than the index, and the Afficher
						// branches compare it with the same resource strings.
						gestionChoisi = ConfigModels[item].toString ();
					}
				});
				
				alt_bld.setNeutralButton (R.string.Fermer, null);
				
				alt_bld.setPositiveButton (R.string.Revenir, new DialogInterface
						.OnClickListener ()
				{
					
					public void onClick (DialogInterface dialog, int whichButton)
					{
						// The flag is cleared before the network configuration dialog is rebuilt.
						isAnyDialogShowing = false;
						configurationReseauBuilder ();
					}
				});
				
				alt_bld.setNegativeButton (R.string.Afficher, new DialogInterface
						.OnClickListener ()
				{
					public void onClick (DialogInterface dialog, int whichButton)
					{
						isAnyDialogShowing = false;
						if (gestionChoisi == null)
						{
							Toast
									.makeText (
											EcranPrincipale.this,
											getResources ().getString (
													R.string.Choisir_d_abord_un_element_de_la_liste),
											Toast.LENGTH_LONG).show ();
							// With nothing selected, a toast asks for a choice and the same menu
							// is reopened.
							afficheConfigModel (ConfigChoisi);
						}
						else if (gestionChoisi.equals (getResources ().getString (R.string.Ajouter)))
						{
							updateSSID (getResources ().getString (
									R.string.Ajouter_un_nouveau_reseau), null);
						}
						else if (gestionChoisi.equals ("Se connecter au reseau bdd"))
						{
							afficheGestionModel (gestionChoisi, true);
						}
						else if (gestionChoisi.equals (getResources ().getString (
								R.string.Redemarrer_WiFi)))
						{
							restartWIFI ();
						}
						else if (gestionChoisi.equals (getResources ().getString (
								R.string.Se_connecter_Avance)))
						{
							arreterWifiLock ();
							Intent intent = new Intent (EcranPrincipale.this, TestWifiScan.class);
							startActivity (intent);
						}
						else if (gestionChoisi.equals (getResources ().getString (
								R.string.Se_connecter)))
						{
							afficheGestionModel (gestionChoisi, true);
						}
						else
						{
							afficheGestionModel (gestionChoisi, true);
						}
					}
				});
				
				// ---------------------------------------
				
				alert0 = alt_bld.create ();
				alert0.show ();
				
			}
			// **************************************************************************************
			// Duree de verrouillage
			// ************************************************************************************
			else if (ConfigChoisi.equals (this.getResources ().getString (
					R.string.Duree_de_verrouillage)))
			{
				try
				{
					
					AlertDialog.Builder builderclavier = new AlertDialog.Builder (
							EcranPrincipale.this);
					builderclavier.setPositiveButton (R.string.Revenir,
							new DialogInterface.OnClickListener ()
							{
								public void onClick (DialogInterface dialog, int whichButton)
								{
									isAnyDialogShowing = false;
									Configuration ();
								}
							});
					builderclavier.setNeutralButton (R.string.Fermer, null);
					builderclavier.setNegativeButton (R.string.Valider,
							new DialogInterface.OnClickListener ()
							{
								public void onClick (DialogInterface dialog, int whichButton)
								{
									isAnyDialogShowing = false;
									// ***********************************************************************
									// VALIDER LA SAISIE
									// ***********************************************************************
									if (input.getEditableText ().toString ().equals (""))
									{
										// si saisie vide
										input.setText ("0");
									}
									
									// Any value below 20 other than 0 is refused with a warning,
									// and nothing is saved. 0 is accepted and turns auto-lock off,
									// and 20 or more is saved as is. For example, 5 is refused,
									// while 0, 20 and 300 are saved.
									if ((Integer.parseInt (input.getEditableText ().toString ()) < 20)
											&& (Integer.parseInt (input.getEditableText ()
													.toString ()) != 0))
									{
										// SI duree de verrouillage
										// entre 1 et 19 secondes
										// : alerte : La duree
										// minimale
										// de verrouillage est
										// fixee a
										// 20 secondes,
										AlertDialog.Builder buil0 = new AlertDialog.Builder (
												EcranPrincipale.this);
										buil0.setTitle (R.string.Attention);
										buil0.setMessage (R.string.La_duree_minimale_de_verrouillage_est_20_secondes);
										buil0.setNegativeButton (
												R.string.Redefinir_la_duree,
												new DialogInterface.OnClickListener ()
												{
													public void onClick (DialogInterface dialog,
															int whichButton)
													{
														isAnyDialogShowing = false;
														afficheConfigModel (getResources ()
																.getString (
																		R.string.Duree_de_verrouillage));
														
													}
												});
										buil0.show ();
									}
									else
									{
										// SI duree de verrouillage
										// autre
										// : on enregistre
										// la
										// saisie
										
										DataBaseConfig myData = new DataBaseConfig (
												EcranPrincipale.this);
										myData.setDureeVerrouillage (input.getEditableText ()
												.toString ());
										Toast.makeText (
												EcranPrincipale.this,
												input.getEditableText ().toString ()
														+ " "
														+ getResources ().getString (
																R.string.secondes),
												Toast.LENGTH_LONG).show ();
										
										// Appending "000" turns the stored seconds into
										// milliseconds as text before parsing, so "30" becomes
										// 30000 ms with a 1000 ms tick, and "0" becomes "0000",
										// which is 0. The stored value has to stay below 2147484
										// seconds, because anything larger no longer fits in an
										// int once the three zeros are added.
										counter = new MyCount (Integer.parseInt (myData
												.getDureeVerrouillage () + "000"), 1000,
												"verrouiller");
										// The counter is built before this check but started only
										// for a non-zero duration, so a duration of 0 leaves the
										// new counter unstarted.
										if (Integer.parseInt (myData.getDureeVerrouillage ()) == 0)
										{
											// SI duree de
											// verrouillage est
											// de 0
											// alors pas de
											// start, le timer de
											// verrouillage est
											// arrete
											Toast
													.makeText (
															EcranPrincipale.this,
															R.string.Le_verrouillage_automatique_est_desactive,
															Toast.LENGTH_LONG).show ();
										}
										else
										{
											counter.start ();
										}
										
										myData.close ();
									}
									
								}
							});
					// Fin de builderclavier.setNegativeButton
					
					builderclavier
							.setMessage (R.string.Modifier_la_duree_de_verrouillage);
					// The dialog is created first, and its title and view are set on the
					// AlertDialog itself. setView must be called before show() for the keypad to
					// appear.
					AlertDialog builder5 = builderclavier.create ();
					builder5.setTitle (R.string.Duree_de_verrouillage);
					LayoutInflater li5 = LayoutInflater.from (this);
					View v5 = li5.inflate (R.layout.clavier, null);
					
					builder5.setView (v5);
					
					// These fields are shared by every keypad dialog and are reassigned each time
					// one opens. Only the most recently built keypad can be reached through them.
					clavier_1 = (Button) v5.findViewById (R.id.clavier_1);
					
					clavier_2 = (Button) v5.findViewById (R.id.clavier_2);
					
					clavier_3 = (Button) v5.findViewById (R.id.clavier_3);
					
					clavier_4 = (Button) v5.findViewById (R.id.clavier_4);
					
					clavier_5 = (Button) v5.findViewById (R.id.clavier_5);
					
					clavier_6 = (Button) v5.findViewById (R.id.clavier_6);
					
					clavier_7 = (Button) v5.findViewById (R.id.clavier_7);
					
					clavier_8 = (Button) v5.findViewById (R.id.clavier_8);
					
					clavier_9 = (Button) v5.findViewById (R.id.clavier_9);
					
					clavier_0 = (Button) v5.findViewById (R.id.clavier_0);
					
					clavier_vider = (Button) v5.findViewById (R.id.clavier_vider);
					
					input = (EditText) v5.findViewById (R.id.input);
					
					// System-keyboard input is disabled on the field, so digits are entered only
					// through the keypad buttons wired to this activity.
					Const.disableSoftInputFromAppearing(input);
					
					try
					{
						
						DataBaseConfig myDataConfig = new DataBaseConfig (EcranPrincipale.this);

						// The field starts with the stored duration, so pressing Valider without
						// typing saves the same value again.
						input.setText (myDataConfig.getDureeVerrouillage ());
						myDataConfig.close ();
						
					}
					catch (Exception e)
					{
						AlertDialog.Builder buil0 = new AlertDialog.Builder (EcranPrincipale.this);
						buil0.setTitle ("Erreur 21: input.setText(myDataConfig.getDureeVerrouillage()");
						buil0.setMessage (e.getMessage ());
						buil0.setNegativeButton (R.string.Fermer, null);
						buil0.show ();
					}
					
					// le clavier numerique de la vue envoie ses clics a l'activite
					clavier_1.setOnClickListener (this);
					clavier_2.setOnClickListener (this);
					clavier_3.setOnClickListener (this);
					clavier_4.setOnClickListener (this);
					clavier_5.setOnClickListener (this);
					clavier_6.setOnClickListener (this);
					clavier_7.setOnClickListener (this);
					clavier_8.setOnClickListener (this);
					clavier_9.setOnClickListener (this);
					clavier_0.setOnClickListener (this);
					clavier_vider.setOnClickListener (this);
					
					// This keeps the system keyboard hidden when the dialog opens.
					builder5.getWindow ()
							.setSoftInputMode (
									WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
					builder5.show ();
					// ***********************************************************************
					
				} // end of try
				catch (Exception e)
				{
					AlertDialog.Builder builderQuitter2 = new AlertDialog.Builder (EcranPrincipale.this);
					builderQuitter2.setTitle ("Erreur 20: ConfigChoisi.equals(Durée de vérrouillage)()");
					builderQuitter2.setMessage (e.getMessage ());
					builderQuitter2.setPositiveButton (R.string.Fermer, cancelShowingCL);
					if (!isAnyDialogShowing)
					{
						isAnyDialogShowing = true;
						Const.initPools();
						builderQuitter2.show ();
					}
				}
				
			}
			// ----------------------------------------------------------------------------------------------
			// ----------------------------------------------------------------------------------------------
			else if (ConfigChoisi.equals (this.getResources ().getString (
					R.string.Code_de_verrouillage)))
			{
				try
				{
					
					AlertDialog.Builder builder1 = new AlertDialog.Builder (EcranPrincipale.this);
					builder1.setTitle (R.string.Code_de_verrouillage);
					builder1.setMessage (R.string.Entrer_le_code_de_verrouillage);
					
					LayoutInflater li1 = LayoutInflater.from (this);
					View v1 = li1.inflate (R.layout.clavier, null);
					
					builder1.setView (v1);
					
					clavier_1 = (Button) v1.findViewById (R.id.clavier_1);
					
					clavier_2 = (Button) v1.findViewById (R.id.clavier_2);
					
					clavier_3 = (Button) v1.findViewById (R.id.clavier_3);
					
					clavier_4 = (Button) v1.findViewById (R.id.clavier_4);
					
					clavier_5 = (Button) v1.findViewById (R.id.clavier_5);
					
					clavier_6 = (Button) v1.findViewById (R.id.clavier_6);
					
					clavier_7 = (Button) v1.findViewById (R.id.clavier_7);
					
					clavier_8 = (Button) v1.findViewById (R.id.clavier_8);
					
					clavier_9 = (Button) v1.findViewById (R.id.clavier_9);
					
					clavier_0 = (Button) v1.findViewById (R.id.clavier_0);
					
					clavier_vider = (Button) v1.findViewById (R.id.clavier_vider);
					
					input = (EditText) v1.findViewById (R.id.input);
					
					Const.disableSoftInputFromAppearing(input);
					
					clavier_1.setOnClickListener (this);
					clavier_2.setOnClickListener (this);
					clavier_3.setOnClickListener (this);
					clavier_4.setOnClickListener (this);
					clavier_5.setOnClickListener (this);
					clavier_6.setOnClickListener (this);
					clavier_7.setOnClickListener (this);
					clavier_8.setOnClickListener (this);
					clavier_9.setOnClickListener (this);
					clavier_0.setOnClickListener (this);
					clavier_vider.setOnClickListener (this);
					
					builder1.setNeutralButton (R.string.Fermer, null);
					builder1.setPositiveButton (R.string.Revenir,
							new DialogInterface.OnClickListener ()
							{
								public void onClick (DialogInterface dialog, int whichButton)
								{
									isAnyDialogShowing = false;
									Configuration ();
								}
							});
					
					builder1.setNegativeButton (R.string.Valider,
							new DialogInterface.OnClickListener ()
							{
								public void onClick (DialogInterface dialog, int whichButton)
								{
									isAnyDialogShowing = false;
									// ---------------------------------------------------------------
									// SI valide
									// teste la saisie pour voir si
									// code
									// de verrouillage
									// conforme
									// ---------------------------------------------------------------

									DataBaseConfig myDataConfig = new DataBaseConfig (
											EcranPrincipale.this);
									String codeVerr = myDataConfig.getCodeVerrouillage ();
									myDataConfig.close ();
									// The typed code must equal the stored code exactly as text,
									// so "0123" and "123" do not match.
									if (input.getEditableText ().toString ().equals (codeVerr))

									{
										// code de verrouillage
										// conforme
										// : on ferme la 1ere alerte
										// et on
										// ouvre une autre alerte
										// pour
										// modifier le
										// code de verrouillage si
										// l'utilisateur le souhaite
										
										// ---------------------------------------------------------------
										// code de verrouillage
										// conforme
										// Ferme la premiere alerte
										// ---------------------------------------------------------------
										build.dismiss ();
										// ---------------------------------------------------------------
										// code de verrouillage
										// conforme
										// Affiche une 2eme alerte
										// pour
										// saisir le nouveau code
										// ---------------------------------------------------------------
										
										final AlertDialog.Builder builderclavier =
											new AlertDialog.Builder (
												EcranPrincipale.this);
											builderclavier.setPositiveButton (R.string.Revenir,
												new DialogInterface.OnClickListener ()
												{
													public void onClick (DialogInterface dialog,
														int whichButton)
													{
														isAnyDialogShowing = false;
														Configuration ();
													}
												});
											builderclavier.setNeutralButton (R.string.Fermer, null);
											builderclavier.setNegativeButton (R.string.Valider,
												new DialogInterface.OnClickListener ()
												{
													public void onClick (DialogInterface dialog,
														int whichButton)
													{
														isAnyDialogShowing = false;
														// **********************************************************************************
														// Validation
														// du
														// nouveau
														// code de verrouillage
														// **********************************************************************************
														
														DataBaseConfig myDataConfig =
															new DataBaseConfig (
																EcranPrincipale.this);
														// This handler reads the field input when it is
														// clicked. By then the field points to the new-code
														// dialog's field, because it was reassigned while
														// that dialog was built, so the new code comes from
														// the second keypad and not the first.
														myDataConfig.setCodeVerrouillage (input
																.getEditableText ().toString ());
														Toast.makeText (EcranPrincipale.this,
															myDataConfig.getCodeVerrouillage () +
																"",
															Toast.LENGTH_LONG).show ();
														myDataConfig.close ();
														
													}
										
												});
							// Fin de
							// builderclavier.setNegativeButton
							
											AlertDialog builder12 = builderclavier.create ();
											builder12.setTitle (R.string.Code_de_verrouillage);
											builder12
												.setMessage (EcranPrincipale.this
													.getString (R.string.Entrer_le_nouveau_code_de_verrouillage));
										
											LayoutInflater li12 =
												LayoutInflater.from (EcranPrincipale.this);
											View v12 = li12.inflate (R.layout.clavier, null);
											builder12.setView (v12);
											// The clavier fields and input are overwritten again
											// here. After this, the activity's click handler and
											// the Valider above only reach the new-code dialog's
											// keypad, not the first one.
											clavier_1 = (Button) v12.findViewById (R.id.clavier_1);
											
											clavier_2 = (Button) v12.findViewById (R.id.clavier_2);
											
											clavier_3 = (Button) v12.findViewById (R.id.clavier_3);
											
											clavier_4 = (Button) v12.findViewById (R.id.clavier_4);
											
											clavier_5 = (Button) v12.findViewById (R.id.clavier_5);
											
											clavier_6 = (Button) v12.findViewById (R.id.clavier_6);
											
											clavier_7 = (Button) v12.findViewById (R.id.clavier_7);
											
											clavier_8 = (Button) v12.findViewById (R.id.clavier_8);
											
											clavier_9 = (Button) v12.findViewById (R.id.clavier_9);
											
											clavier_0 = (Button) v12.findViewById (R.id.clavier_0);
											
											clavier_vider = (Button) v12
												.findViewById (R.id.clavier_vider);
											
											input = (EditText) v12.findViewById (R.id.input);
											
											Const.disableSoftInputFromAppearing(input);
											
											clavier_1.setOnClickListener (EcranPrincipale.this);
											clavier_2.setOnClickListener (EcranPrincipale.this);
											clavier_3.setOnClickListener (EcranPrincipale.this);
											clavier_4.setOnClickListener (EcranPrincipale.this);
											clavier_5.setOnClickListener (EcranPrincipale.this);
											clavier_6.setOnClickListener (EcranPrincipale.this);
											clavier_7.setOnClickListener (EcranPrincipale.this);
											clavier_8.setOnClickListener (EcranPrincipale.this);
											clavier_9.setOnClickListener (EcranPrincipale.this);
											clavier_0.setOnClickListener (EcranPrincipale.this);
											clavier_vider.setOnClickListener (EcranPrincipale.this);
											builder12.getWindow ()
												.setSoftInputMode (
													WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
											builder12.show ();
										
									}// end of si code de
										// verrouillage conforme
									
									else
									// code de verrouillage pas bon
									// -----------------------------------------
									// SI differents, on affiche un
									// message
									// "code non conforme"
									// -----------------------------------------
									{
										
										AlertDialog.Builder builder9 =
											new AlertDialog.Builder (EcranPrincipale.this);
										builder9.setTitle (R.string.Attention);
										builder9
											.setMessage (R.string.Le_code_de_verrouillage_ne_conrespond_pas_à_celui_dejà_enregistre);
										builder9
											.setNegativeButton (R.string.Fermer, cancelShowingCL);
										builder9.show ();
									} // end of si code verrouil pas bon
									
								}
							});
					
					// The dialog is kept in the field build so that the Valider handler can
					// dismiss it before the new-code dialog opens.
					build = builder1.create ();
					
					// This keeps the system keyboard hidden when the dialog opens, so the code is
					// typed on the keypad.
					build.getWindow ().setSoftInputMode (
							WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
					build.show ();
					
				} // end of try
				catch (Exception e)
				{
					AlertDialog.Builder builderQuitter2 = new AlertDialog.Builder (EcranPrincipale.this);
					builderQuitter2.setTitle ("Erreur 22: ConfigChoisi.equals(Code de vérrouillage)");
					builderQuitter2.setMessage (e.getMessage ());
					builderQuitter2.setPositiveButton (R.string.Fermer, cancelShowingCL);
					if (!isAnyDialogShowing)
					{
						isAnyDialogShowing = true;
						Const.initPools();
						builderQuitter2.show ();
					}
				}
				
			}
			
			// ----------------------------------------------------------------------------------------------
			// ----------------------------------------------------------------------------------------------
			else if (ConfigChoisi.equals (this.getResources ().getString (
					R.string.Largeur_des_touches)))
			{
				try
				{
					// Positions 0 to 4 map to the stored strings "1", "1.25", "1.50", "1.75" and
					// "2". The comparisons below are exact text matches, so a stored "1.5" would
					// pre-select nothing.
					final CharSequence[] ConfigModels =
						{
								getResources ().getString (R.string.Normale),
								getResources ().getString (R.string.Normale) + " +25%",
								getResources ().getString (R.string.Normale) + " +50%",
								getResources ().getString (R.string.Normale) + " +75%",
								getResources ().getString (R.string.Double) };
					final AlertDialog.Builder builder = new AlertDialog.Builder (EcranPrincipale.this);
					builder.setTitle (R.string.Largeur_des_touches);

					DataBaseConfig myData = new DataBaseConfig (EcranPrincipale.this);
					final String type0 = myData.getTypeListeBoutonColonne1 ();

					myData.close ();
					final int checked;
					if (type0.equals ("1"))
					{
						checked = 0;
					}

					else if (type0.equals ("1.25"))
					{
						checked = 1;
					}
					else if (type0.equals ("1.50"))
					{
						checked = 2;
					}
					else if (type0.equals ("1.75"))
					{
						checked = 3;
					}
					else if (type0.equals ("2"))
					{
						checked = 4;
					}
					else
					{
						checked = -1;
					}

					builder.setSingleChoiceItems (ConfigModels, checked,
							new DialogInterface.OnClickListener ()
							{
								public void onClick (DialogInterface dialog, int item)
								{

								}
							});

					builder.setNegativeButton (R.string.Valider, new DialogInterface.OnClickListener ()
					{
						public void onClick (DialogInterface dialog, int which)
						{

							SparseBooleanArray checkedItem = ((AlertDialog) dialog).getListView ()
									.getCheckedItemPositions ();

							// If nothing is checked, Valider saves "1", the normal width.
							String type = "1";

							if (checkedItem.get (0))
							{
								type = "1";
							}
							else if (checkedItem.get (1))
							{
								type = "1.25";
							}
							else if (checkedItem.get (2))
							{
								type = "1.50";
							}
							else if (checkedItem.get (3))
							{
								type = "1.75";
							}
							else if (checkedItem.get (4))
							{
								type = "2";
							}

							// As with the display mode, the setting is stored, and the Ticket
							// finished, only when the width actually changes.
							if (!type.equals (type0))
							{
								DataBaseConfig myData = new DataBaseConfig (EcranPrincipale.this);

								myData.setTypeListeBoutonColonne1 (type);

								myData.close ();

								Myapp ob = (Myapp) getApplicationContext ();
								Log.v (TAG, "getTicket 2859");
								Ticket tic = ob.getTicket ();

								if (tic != null)
								{

									tic.finish ();
								}

							}

							Configuration ();
						}
					});

					builder.setNeutralButton (R.string.Fermer, cancelShowingCL);

					builder.setPositiveButton (R.string.Revenir, new DialogInterface.OnClickListener ()
					{
						public void onClick (DialogInterface dialog, int which)
						{
							Configuration ();
						}
					});

					builder.show ();

				} // end of try
				catch (Exception e)
				{
					AlertDialog.Builder builderQuitter2 = new AlertDialog.Builder (EcranPrincipale.this);
					builderQuitter2.setTitle ("Erreur 22: ConfigChoisi.equals(Largeur des touches)");
					builderQuitter2.setMessage (e.getMessage ());
					builderQuitter2.setPositiveButton (R.string.Fermer, cancelShowingCL);
					if (!isAnyDialogShowing)
					{
						isAnyDialogShowing = true;
						Const.initPools();
						builderQuitter2.show ();
					}
				}
				
			}
			// ----------------------------------------------------------------------------------------------
			else if (ConfigChoisi.equals (getResources ().getString (R.string.Imprimante_mobile)))
			{
				try
				{

					CharSequence[] ConfigModels =
						{
								getResources ().getString (R.string.parametresDImprimante),
								getResources ().getString (R.string.parametresDuTicket) };
					AlertDialog.Builder builder = new AlertDialog.Builder (EcranPrincipale.this);
					builder.setTitle (R.string.Imprimante_mobile);

					builder.setSingleChoiceItems (ConfigModels, -1,
							new DialogInterface.OnClickListener ()
							{
								public void onClick (DialogInterface dialog, int item)
								{

								}
							});
					builder.setNegativeButton (R.string.Valider, new DialogInterface.OnClickListener ()
					{

						public void onClick (DialogInterface dialog, int which)
						{
							SparseBooleanArray checkedItem = ((AlertDialog) dialog).getListView ()
									.getCheckedItemPositions ();
							// If neither entry is checked, Valider goes back to the configuration
							// menu.
							if (checkedItem.get (0))
							{
								printerParams ();
							}
							else if (checkedItem.get (1))
							{
								printersTicket ();
							}
							else
							{
								Configuration ();
							}
						}
					});
					builder.setNeutralButton (R.string.Fermer, cancelShowingCL);
					builder.setPositiveButton (R.string.Revenir, new DialogInterface.OnClickListener ()
					{
						public void onClick (DialogInterface dialog, int which)
						{
							Configuration ();
						}
					});
					builder.show ();
				}
				catch (Exception e)
				{
					showError (
							"ConfigChoisi: "
									+ getResources ().getString (R.string.Imprimante_mobile), e);
				}
			}
			else if (ConfigChoisi.equals (getResources ().getString (R.string.SensAffichage)))
			{
				try
				{

					CharSequence[] ConfigModels =
						{
								getResources ().getString (R.string.SensPortrait),
								getResources ().getString (R.string.SensPayisage) };
					AlertDialog.Builder builder = new AlertDialog.Builder (EcranPrincipale.this);
					builder.setTitle (getResources ().getString (R.string.SensAffichage));

					// getting value of previous config display direction from SharedPreferences
					SharedPreferences prefs = Const.currentContext.getSharedPreferences ("SENS_AFFICHAGE_CONFIG", 0);
					// A missing key reads as true, which pre-selects portrait at position 0. true
					// means portrait and false means landscape.
					final boolean SENS_AFFICHAGE = prefs.getBoolean ("SENS_AFFICHAGE", true);
					Log.i (TAG, "31376 Config SENS_AFFICHAGE=SENS_AFFICHAGE");
					final boolean type0 = SENS_AFFICHAGE;

					final int checked;
					if (type0)
					{
						checked = 0;
					}
					else
					{
						checked = 1;
					}
					// end of getting value of previous config display direction from SharedPreferences

					builder.setSingleChoiceItems (ConfigModels, checked,
							new DialogInterface.OnClickListener ()
							{
								public void onClick (DialogInterface dialog, int item)
								{

								}
							});
					builder.setNegativeButton (R.string.Valider, new DialogInterface.OnClickListener ()
					{

						public void onClick (DialogInterface dialog, int which)
						{
							SparseBooleanArray checkedItem = ((AlertDialog) dialog).getListView ()
									.getCheckedItemPositions ();
							boolean type = true;
							if (checkedItem.get (0))
							{
								type = true;
							}
							else if (checkedItem.get (1))
							{
								type = false;
							}

							SharedPreferences.Editor editor = getSharedPreferences ("SENS_AFFICHAGE_CONFIG",
									MODE_PRIVATE).edit ();
							// The value is written only when it changed, but commit() runs every
							// time. commit() writes synchronously, so the preference is on disk
							// before Menu_Redemarrer runs.
							if (type != type0)
							{
								editor.putBoolean ("SENS_AFFICHAGE", type);
							}
							editor.commit ();
							// Menu_Redemarrer is called even when the orientation is unchanged.
							Menu_Redemarrer ();
						}
					});
					builder.setNeutralButton (R.string.Fermer, cancelShowingCL);
					builder.setPositiveButton (R.string.Revenir, new DialogInterface.OnClickListener ()
					{
						public void onClick (DialogInterface dialog, int which)
						{
							isAnyDialogShowing = false;
							Configuration ();
						}
					});
					builder.show ();
				}
				catch (Exception e)
				{

					AlertDialog.Builder builderQuitter = new AlertDialog.Builder (
							EcranPrincipale.this);
					builderQuitter.setTitle ("ERREUR 3278: ");

					builderQuitter.setMessage (e.getMessage ());

					builderQuitter.setPositiveButton (R.string.Fermer, cancelShowingCL);

					if (!isAnyDialogShowing)
					{
						isAnyDialogShowing = true;
						Const.initPools();
						builderQuitter.show ();
					}
				}
			}// end of if SensAffichage
				// to set KeyBoard AZERTY or QWERTY
			else if (ConfigChoisi.contains (getResources ().getString (R.string.TypeDeClavier)))
			{
				// This branch matches any choice that contains the TypeDeClavier label, not only
				// one equal to it, unlike the branches above.
				try
				{

					CharSequence[] ConfigModels =
						{
								"AZERTY",
								"QWERTY"};
					AlertDialog.Builder builder = new AlertDialog.Builder (EcranPrincipale.this);
					builder.setTitle (getResources ().getString (R.string.TypeDeClavier));

					// getting value of previous keyboard type from SharedPreferences
					SharedPreferences prefs = Const.currentContext.getSharedPreferences ("QWERTY_AZERTY_CONFIG", 0);
					// A missing key reads as true, which pre-selects AZERTY at position 0. true
					// stands for AZERTY and false for QWERTY.
					final boolean SENS_AFFICHAGE = prefs.getBoolean ("QWERTY_AZERTY", true);
					Log.i (TAG, "31904 3495 Config QWERTY_AZERTY=QWERTY_AZERTY");
					final boolean type0 = SENS_AFFICHAGE;

					final int checked;
					if (type0)
					{
						checked = 0;
					}
					else
					{
						checked = 1;
					}
					// end of getting value of previous keyboard type from SharedPreferences

					builder.setSingleChoiceItems (ConfigModels, checked,
							new DialogInterface.OnClickListener ()
							{
								public void onClick (DialogInterface dialog, int item)
								{

								}
							});
					builder.setNegativeButton (R.string.Valider, new DialogInterface.OnClickListener ()
					{

						public void onClick (DialogInterface dialog, int which)
						{
							SparseBooleanArray checkedItem = ((AlertDialog) dialog).getListView ()
									.getCheckedItemPositions ();
							boolean type = true;
							if (checkedItem.get (0))
							{
								type = true;
							}
							else if (checkedItem.get (1))
							{
								type = false;
							}

							SharedPreferences.Editor editor = getSharedPreferences ("QWERTY_AZERTY_CONFIG",
									MODE_PRIVATE).edit ();
							if (type != type0)
							{
								editor.putBoolean ("QWERTY_AZERTY", type);
							}
							// Unlike the other choices, Valider here only saves the value. No menu
							// is reopened, and the dialog just closes.
							editor.commit ();
						}
					});
					builder.setNeutralButton (R.string.Fermer, cancelShowingCL);
					builder.setPositiveButton (R.string.Revenir, new DialogInterface.OnClickListener ()
					{
						public void onClick (DialogInterface dialog, int which)
						{
							isAnyDialogShowing = false;
							Configuration ();
						}
					});
					builder.show ();
				}
				catch (Exception e)
				{

					AlertDialog.Builder builderQuitter = new AlertDialog.Builder (
							EcranPrincipale.this);
					builderQuitter.setTitle ("ERREUR 3544: ");

					builderQuitter.setMessage (e.getMessage ());

					builderQuitter.setPositiveButton (R.string.Fermer, cancelShowingCL);

					if (!isAnyDialogShowing)
					{
						isAnyDialogShowing = true;
						Const.initPools();
						builderQuitter.show ();
					}
				}
			}// end of TypeDeClavier QWERTY or AZERTY
		}
		catch (Exception e)
		{
			
			AlertDialog.Builder builderQuitter = new AlertDialog.Builder (
					EcranPrincipale.this);
			builderQuitter.setTitle ("Erreur 19: afficheConfigModel()");
			
			builderQuitter.setMessage (e.getMessage ());
			
			builderQuitter.setPositiveButton (R.string.Fermer, cancelShowingCL);
			
			if (!isAnyDialogShowing)
			{
				isAnyDialogShowing = true;
				Const.initPools();
				builderQuitter.show ();
			}
		}
		
	}
	
}
