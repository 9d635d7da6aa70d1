package com.android.ksd.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.nfc.NfcAdapter;
import android.nfc.tech.NfcA;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.android.ksd.R;
import com.android.ksd.service.Connection_service;
import com.android.ksd.service.DataBaseConfig;
import com.android.ksd.service.Myapp;
import com.android.ksd.tools.AdapterListAide;
import com.android.ksd.tools.AffichArticleAdapterListener;
import com.android.ksd.tools.ComptesAdapterListener;
import com.android.ksd.tools.Const;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.xpath.XPath;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class EcranPrincipale extends Activity implements View.OnClickListener, ComptesAdapterListener,
        AffichArticleAdapterListener {

    /**
     * Appended to the status line each time the screen resumes.
     */
    public static String DERNIER_RENDU =  "";

    /**
     * Static so the locks outlive a single activity instance and are acquired only once per
     * process.
     */
    public static PowerManager.WakeLock wl = null;
    public static WifiManager.WifiLock wifiLock = null;
    /**
     * One dialog at a time: a dialog is shown only if this flag is false. It is cleared only when
     * a dialog closes through cancelShowingCL.
     */
    public static boolean isAnyDialogShowing = false;
    /**
     * Static, so one scheduler serves every instance of the screen. lancerCheckMsgVd shuts it down
     * and replaces it.
     */
    static ScheduledExecutorService schedulerMessagesVendeur = Executors.newSingleThreadScheduledExecutor();

    // -------Debut Declaration zone Ecran Principal -------//
    public EditText ET_numCptBadge;
    public CheckBox radiobutton_compteCours;
    public CheckBox radiobutton_compteClos;
    public CheckBox radiobutton_compteReserv;
    public WifiManager wifimanager;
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
    public Button clavier_0;
    public Button clavier_1EP;
    public Button clavier_2EP;
    public Button clavier_3EP;
    public Button clavier_4EP;
    public Button clavier_5EP;
    public Button clavier_6EP;
    public Button clavier_7EP;
    public Button clavier_8EP;
    public Button clavier_9EP;
    public Button clavier_viderEP;
    public Button clavier_0EP;
    public EditText input;
    String TAG = "EcranPrincipale";
    NfcAdapter mNFCAdapter;
    PendingIntent mNFCPendingIntent;
    IntentFilter[] mNFCFilters;
    String[][] mTechLists;
    @SuppressWarnings("deprecation")
    RoamingReceiver roamingReceiver = null;
    public String adresse_ip = "192.168.0.2";
    public MyCount counter = null;

    public int compteurVerrouillage;
    public int dureeVerrouillage;
    public TextView envoitouchch;
    public List<Button> listeBoutonCmpte = new ArrayList<Button>();
    /**
     * The index in this list is the bit position checked in the allowance masks.
     */
    public List<Button> listeBouton8ComptesCompile = new ArrayList<Button>(9);
    public String vendeur = "";
    public boolean roaming = false;
    public boolean roamingVente = false;
    Handler handlerEP;
    /**
     * Bit mask of allowed closed-account buttons, read in onClick. -1 sets every bit, so every
     * button is allowed.
     */
    int comptesSoldesAutorises = -1;
    /**
     * Bit mask of allowed reserved-account buttons. The default of 0 allows none.
     */
    int comptesReservesAutorises = 0;

    /**
     * Shared close handler that reopens the way for the next dialog and reinitialises the pools.
     */
    DialogInterface.OnClickListener cancelShowingCL = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            isAnyDialogShowing = false;
            Const.initPools();
        }
    };

    public ProgressDialog myProgress = null;
    public Hashtable<String, String> listChoisiCmptes = null;

    public String SSID = "";
    ScheduledFuture<?> resultScheduledFuture;
    public Runnable runOnUiThread;
    public TextView tvSSID;
    public receive receive = null;
    /**
     * Interval in seconds between seller-message checks. lancerCheckMsgVd overwrites it.
     */
    public int dureeMsgVdr = 30;

    /**
     * Transforme un texte au format XML en objet Document
     *
     * @param retourTest
     * @return
     */
    public Document stringToDocument(String retourTest) {
        // Stays null when parsing fails, so callers must handle a null result.
        Document document = null;
        try {
            SAXBuilder dsb = new SAXBuilder();
            // les entités externes ne sont pas chargées
            dsb.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    // Returning an empty source instead of null keeps the parser from opening the
                    // systemId itself, so the parse never reaches outside the given string.
                    return new InputSource(new StringReader(""));
                }
            });
            StringReader sr = new StringReader(retourTest);
            document = dsb.build(sr);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "erreur EcranPrincipale stringToDocument" + e.getMessage());
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Erreur EcranPrincipale stringToDocument");
            builder.setMessage(e.getMessage());
            builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
            if (!isAnyDialogShowing) {
                isAnyDialogShowing = true;
                Const.initPools();
                builder.show();
            }
        }
        return document;
    }

    /**
     * Envoie le code ASCII de la touche envoyé sur le serveur socket
     */
    public Document EnvoiToucheASCII(String lig, String fonction, String fichier, String enreg, String qt, String pu,
                                     String ascii) {
        Document dom = null;

        try {
            Log.v(TAG, "EnvoiToucheASCII in method");
            List<String> param = new ArrayList<String>();
            param.add(0, lig);
            param.add(1, fonction);
            param.add(2, fichier);
            param.add(3, enreg);
            param.add(4, qt);
            param.add(5, pu);
            param.add(6, ascii);
            dom = Connection_service.getInstance().sendtestASCII(this, SimpleServiceController.TimeOut, 3, param);
        } catch (Exception e) {
            e.printStackTrace();
            showError("Fonction EnvoiToucheASCII", e);
        }
        return dom;
    }

    /**
     * Affiche une fenetre de message
     *
     * @param title
     * @param message
     */
    public void showMessage(String title, String message) {
        try {
            Log.v(TAG, "ShowMessage title=" + title + "   message=" + message);
            if (!isAnyDialogShowing) {
                isAnyDialogShowing = true;
                if (Const.currentContext != null) {
                    new AlertDialog.Builder(Const.currentContext).setTitle(
                                    "" + title)
                            .setMessage("" + message)
                            .setNeutralButton("Fermer", cancelShowingCL)
                            .show();
                }
            }
        } catch (Exception e) {
            if (!isAnyDialogShowing) {
                isAnyDialogShowing = true;
                new AlertDialog.Builder(Const.currentContext)
                        .setTitle("Erreur fonction: showMessage")
                        .setMessage("" + e == null ? "L'objet d'exception est vide !" : e.getMessage())
                        .setNeutralButton("Fermer", cancelShowingCL).show();
            }
            e.printStackTrace();
        }
    }

    /**
     * Affiche une fenetre d'erreur
     *
     * @param exception
     */
    public void showError(String onFunction, Exception exception) {
        try {
            // A null exception still produces a dialog, with fixed text.
            if (exception != null) {
                showMessage("Erreur fonction: " + onFunction, exception.getMessage());
                exception.printStackTrace();
            } else {
                if (!isAnyDialogShowing) {
                    isAnyDialogShowing = true;
                    new AlertDialog.Builder(this)
                            .setTitle("Erreur fonction: " + onFunction)
                            .setMessage("L'objet d'exception est vide !")
                            .setNeutralButton("Fermer", cancelShowingCL).show();
                }
            }
        } catch (Exception e) {
            if (!isAnyDialogShowing) {
                isAnyDialogShowing = true;
                new AlertDialog.Builder(this)
                        .setTitle("Erreur fonction: showError")
                        .setMessage("" + e == null ? "L'objet d'exception est vide !" : e.getMessage())
                        .setNeutralButton("Fermer", cancelShowingCL).show();
            }
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        try {
            // obligatoire tout en premier
            super.onResume();
            // Set before anything below can show a dialog, because showMessage and the seller
            // messages build their dialogs on this context.
            Const.currentContext = this;

            try {
                // Foreground NFC dispatch limited to NfcA tags, and enabled only when the device
                // reports the NFC feature. A failure here is swallowed so the rest of the resume
                // still runs.
                if (Build.VERSION.SDK_INT > 8) {
                    mTechLists = new String[][]{new String[]{NfcA.class.getName()}};

                    PackageManager pm = EcranPrincipale.this.getPackageManager();

                    if (pm.hasSystemFeature( PackageManager.FEATURE_NFC )) {
                        mNFCAdapter.enableForegroundDispatch(EcranPrincipale.this, mNFCPendingIntent, mNFCFilters, mTechLists);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                Ticket.parsingRespense = false;
                Const.initPools();
                Log.v(TAG, "EC31837 Connection_service.fifoThreads.size()=" + Connection_service.fifoThreads.size());
                Log.v(TAG, "EC31837 AdapterListAide.bufferTouchAide.size()=" + AdapterListAide.bufferTouchAide.size());
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Termine le ticket éventuellement en cours
                Myapp ob = (Myapp) getApplicationContext();
                // A ticket left open when the screen comes back is finished, and the shared list
                // is replaced with an empty one.
                Ticket tic = ob.getTicket();
                if (tic != null) {
                    Log.d(TAG, "tic != null");
                    tic.finish();
                } else
                    Log.d(TAG, "tic == null");
                Ticket.listCad = new ArrayList<>();
                Ticket.listCad.clear();
            } catch (Exception e) {
                e.printStackTrace();
            }
            /* cherche l'adresse IP */
            getAdresse_IP();

            WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            // Created only once per process. Because it is not reference counted, one release
            // frees it however many times it was acquired.
            if (wifiLock == null) {
                wifiLock = wm.createWifiLock(
                        WifiManager.WIFI_MODE_FULL, "MyWifiLock");
                wifiLock.setReferenceCounted(false);
                if (!wifiLock.isHeld()) {
                    PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                    // The partial wake lock keeps the CPU running with the screen off, so network
                    // traffic continues under the Wi-Fi lock.
                    wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "DoNotDimScreen");
                    wl.acquire();
                    wifiLock.acquire();
                } else {
                    Log.d(TAG, "Wifi déjà démarré");
                }
            }
            // getSSID can return the name wrapped in double quotes, and these are stripped before
            // display.
            SSID = wifimanager.getConnectionInfo().getSSID().replaceAll("\"", "");
            if (roaming) {
                tvSSID.setText("");
                tvSSID.setText(SSID + " - " + vendeur + " - " + adresse_ip + "- Roaming" + DERNIER_RENDU);
            } else if (roamingVente) {
                tvSSID.setText("");
                tvSSID.setText(SSID + " - " + vendeur + " - " + adresse_ip + "- Roaming Vente" + DERNIER_RENDU);
            } else {
                tvSSID.setText("");
                tvSSID.setText(SSID + " - " + vendeur + " - " + adresse_ip + DERNIER_RENDU);
            }

            // The progress dialog is closed only once the SSID is not the text "null".
            if (!("" + SSID).equalsIgnoreCase("null")) {
                if (myProgress != null && myProgress.isShowing()) {
                    try {
                        myProgress.hide();
                        myProgress.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            try {
                DataBaseConfig myData = new DataBaseConfig(this);
                // Roaming takes priority over roaming-sale mode. A scan starts only when exactly
                // one Wi-Fi network is configured.
                if (myData.isRoaming()) {
                    Menu_Roaming(getResources().getString(
                            R.string.Activer_le_roaming_WiFi));
                } else if (myData.isRoamingVente()) {
                    Menu_Roaming(getResources().getString(
                            R.string.Activer_le_roaming_WiFi_Vente));
                } else if (myData.getListeWifi().size() == 1) {
                    wifimanager.startScan();
                }
                // The shared request timeout is reloaded from the configuration on every resume.
                SimpleServiceController.TimeOut = myData.getTimeOut();
                myData.close();
            } catch (Exception e) {
                e.printStackTrace();
                showError("Erreur 33: d'activation du roaming", e);
            }
            try {
                Log.d(TAG, "5611  registerReceiver   receive");

                // Both receivers are registered again on each resume.
                registerReceiver(receive, new IntentFilter(
                        "android.net.conn.CONNECTIVITY_CHANGE"));

                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                intentFilter.addAction("android.net.wifi.SCAN_RESULTS");
                intentFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
                registerReceiver(roamingReceiver, intentFilter);
                Log.d(TAG, "5617  registerReceiver   receiver");

            } catch (Exception e) {
                showError("onResume register receiver", e);
            }

            // parseMessageVendeur posts its dialogs through this handler, so it must exist before
            // any message arrives.
            handlerEP = new Handler();

        } catch (Exception e) {
            showError(" 6491", e);
            e.printStackTrace();
            Log.e(TAG, "ERREUR 6470: " + e.getMessage());
        }
        try {
            Context ctx = getApplicationContext();
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);
            SharedPreferences.Editor editor = sharedPref.edit();
            // Written with commit, so the value is stored before execution continues.
            editor.putInt("MBCASH_STATUT", 1);
            editor.commit();
        } catch (Exception e) {
            showError(" 6865", e);
            e.printStackTrace();
            Log.e(TAG, "ERREUR 6865: " + e.getMessage());
        }

    }

    /**
     * Synchronized so that two calls cannot each cancel and replace the scheduler at the same
     * time.
     */
    private synchronized void lancerCheckMsgVd(String message) {
        // Lowercases the text and strips the unit word in French, English or Spanish before
        // parsing, so "30 Secondes" gives 30. Any other leftover text makes parseInt throw, and
        // that exception is not caught here.
        dureeMsgVdr = Integer.parseInt(message.toLowerCase(Locale.getDefault()).replace(" secondes", "").replace(" seconds", "").replace(" segundos", ""));
        Log.i(TAG, "31856 Call Function ");
        try {
            if (resultScheduledFuture != null) {
                Log.e(TAG, "31856   cancel resultScheduledFuture 6666");
                resultScheduledFuture.cancel(true);

                // A shut-down executor refuses new tasks, so every path below creates a fresh
                // executor before scheduling.
                schedulerMessagesVendeur.shutdown();
            }
        } catch (Exception e1) {
            showError("Cancel msg vendeur", e1);
        }
        Log.e(TAG, "31856   new schedulerMessagesVendeur ");

        if (schedulerMessagesVendeur != null && resultScheduledFuture != null) {

            // Reschedules only when no seller-message check is running and the cancelled task has
            // finished.
            if (!Const.RUNNING_MSG_VDR)
                if (resultScheduledFuture.isDone()) {

                    try {
                        schedulerMessagesVendeur = Executors.newSingleThreadScheduledExecutor();
                        Log.i(TAG, "31856   call scheduleAtFixedRate 6741 resultScheduledFuture.isDone()=" + resultScheduledFuture.isDone());
                        // The first check runs 5 seconds after scheduling, then every dureeMsgVdr
                        // seconds, e.g. 5 s, 35 s, 65 s with the default of 30.
                        resultScheduledFuture = schedulerMessagesVendeur.scheduleAtFixedRate(runSchedler, 5, dureeMsgVdr, TimeUnit.SECONDS);

                    } catch (RejectedExecutionException e) {
                        lancerCheckMsgVd(message);
                        e.printStackTrace();
                    } catch (NullPointerException e) {
                        lancerCheckMsgVd(message);
                    } catch (IllegalArgumentException g) {
                        g.printStackTrace();
                        lancerCheckMsgVd(message);
                    }

                }
        } else {

            try {
                schedulerMessagesVendeur = Executors.newSingleThreadScheduledExecutor();
                Log.v(TAG, "31856   call scheduleAtFixedRate 6676");
                resultScheduledFuture = schedulerMessagesVendeur.scheduleAtFixedRate(runSchedler, 5, dureeMsgVdr, TimeUnit.SECONDS);

            } catch (RejectedExecutionException e) {
                lancerCheckMsgVd(message);
                e.printStackTrace();
            } catch (IllegalArgumentException g) {
                g.printStackTrace();
                lancerCheckMsgVd(message);
            }
        }
    }

    private void parseMessageVendeur(Document doc) {

        try {
            Log.i(TAG, "Début parseMessageVendeur");

            Element racine = doc.getRootElement();
            // Matches value elements under any tuple, wherever they sit in the tree.
            XPath xpa = XPath.newInstance("//tuple/value");
            @SuppressWarnings("unchecked")
            List<Element> liste = xpa.selectNodes(racine);

            for (Element element : liste) {

                // lecture title message vendeur et du message
                List<Element> ListeChildern = element
                        .getChildren("string");

                // The first "string" child holds the title and the second holds the message. With
                // fewer than two children, the outer catch shows an error dialog, and messages
                // already posted are still displayed.
                final String Titre = ListeChildern.get(0)
                        .getChildText("value");
                final String Message = ListeChildern.get(1)
                        .getChildText("value");

                handlerEP.post(new Runnable() {
                    @Override
                    public void run() {

                        // If vibration or sound fails, the dialog below is still shown.
                        try {

                            SharedPreferences prefs = Const.currentContext.getSharedPreferences(Const.M_V_CONFIG, Context.MODE_PRIVATE);

                            // Vibration length is in milliseconds. A value of 0, the default,
                            // turns vibration off.
                            int M_V_VIBRATIONS = prefs.getInt(Const.M_V_VIBRATIONS, 0);
                            if (M_V_VIBRATIONS != 0) {
                                Vibrator v = (Vibrator) Const.currentContext
                                        .getSystemService(VIBRATOR_SERVICE);
                                v.vibrate(M_V_VIBRATIONS);
                            }

                            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                            Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
                            r.play();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        // This dialog ignores isAnyDialogShowing, so a seller message appears even
                        // over another open dialog.
                        try {
                            AlertDialog.Builder builder = new AlertDialog.Builder(Const.currentContext);

                            builder.setTitle(Titre)
                                    .setMessage(Message)
                                    .setNeutralButton(R.string.Fermer, null);

                            AlertDialog alert = builder.create();
                            alert.show();
                        } catch (Exception e) {
                            Log.i(TAG, "31856 ecran de saisie ");
                            e.printStackTrace();
                        }

                    }


                });

            }

            Log.i(TAG, "Fin parseMessageVendeur");
        } catch (Exception e) {
            Log.e(TAG, "erreur parseMessageVendeur:" + e.getMessage());
            runOnUiThread(new Runnable() {
                public void run() {
                    // Show dialog
                    new AlertDialog.Builder(Const.currentContext)
                            .setTitle("ERREUR 6177 ")
                            .setMessage("Erreeur dans la lecture Message Vendeur")
                            .setNegativeButton(R.string.Fermer, null).show();

                }
            });
        }

    }


    @Override
    public void onClick(View v) {

        // Every click restarts the screen-lock countdown. The timer runs again only when the
        // configured lock duration is not 0.
        if (counter != null)
            counter.cancel(); // cancel the previous counter
        // initialisation du compteur de verrouillage du screen lock
        DataBaseConfig myData = new DataBaseConfig(this);

        // A lock duration that is not a number makes parseInt throw.
        if (Integer.parseInt(myData.getDureeVerrouillage()) != 0)
            if (counter != null)
                counter.start();

        myData.close();

        // Any click resets the lock counter to its full duration.
        compteurVerrouillage = dureeVerrouillage;

        // *********************clic sur radio button COURS***********///////////
        if (v == radiobutton_compteCours) {
            // The three account checkboxes act as mutually exclusive choices, and changing the
            // choice clears the typed account number.
            radiobutton_compteClos.setChecked(false);
            radiobutton_compteReserv.setChecked(false);
            ET_numCptBadge.setText("");
            for (int i = 0; i < listeBoutonCmpte.size(); i++) {
                listeBoutonCmpte.get(i).setVisibility(View.VISIBLE);
            }

        }
        if (v == radiobutton_compteClos) {
            radiobutton_compteCours.setChecked(false);
            radiobutton_compteReserv.setChecked(false);
            ET_numCptBadge.setText("");
            // Bit i of the mask controls button i, and reversing the binary string puts bit 0 at
            // index 0. For example, 5 gives "101", so buttons 0 and 2 are shown and all others are
            // hidden. Indexes past the string length count as 0, and -1 gives 32 ones, which shows
            // every button.
            StringBuffer inver = new StringBuffer(
                    Integer.toBinaryString(comptesSoldesAutorises))
                    .reverse();

            for (int i = 0; i < listeBouton8ComptesCompile.size(); i++) {

                // When the box has just been unchecked, every button is shown again.
                if (radiobutton_compteClos.isChecked()) {
                    if (inver.length() > i) {
                        if (inver.charAt(i) == '0') {
                            listeBouton8ComptesCompile.get(i).setVisibility(
                                    View.GONE);
                        } else {
                            listeBouton8ComptesCompile.get(i).setVisibility(
                                    View.VISIBLE);
                        }
                    } else {
                        listeBouton8ComptesCompile.get(i).setVisibility(View.GONE);
                    }

                } else {
                    listeBouton8ComptesCompile.get(i)
                            .setVisibility(View.VISIBLE);
                }

            }

        }

        if (v == radiobutton_compteReserv) {

            radiobutton_compteCours.setChecked(false);
            radiobutton_compteClos.setChecked(false);
            ET_numCptBadge.setText("");
            // Same bit-to-button rule as the closed-account case, using the reserved-account mask.
            // The default mask of 0 hides every button.
            StringBuffer inver = new StringBuffer(
                    Integer.toBinaryString(comptesReservesAutorises))
                    .reverse();
            // -------verification droit d'acces au radio bouton reservee-------------- //

            for (int i = 0; i < listeBouton8ComptesCompile.size(); i++) {
                if (radiobutton_compteReserv.isChecked()) {
                    if (inver.length() > i) {
                        if (inver.charAt(i) == '0') {
                            listeBouton8ComptesCompile.get(i).setVisibility(
                                    View.GONE);
                        } else {
                            listeBouton8ComptesCompile.get(i).setVisibility(
                                    View.VISIBLE);
                        }

                    } else
                        listeBouton8ComptesCompile.get(i).setVisibility(View.GONE);

                } else
                    listeBouton8ComptesCompile.get(i).setVisibility(View.VISIBLE);
            }
        }
        /**************** debut onclick touche chargement ********************************/
        if (v == envoitouchch) {
        }

        /***********Clic ou appuie sur les touches du clavier visuel **************/
        if (v == clavier_0) {
            // Digit keys append to input. The EP keys further down append to ET_numCptBadge
            // instead.
            input.setText(input.getText().toString() + "0");
        }
        if (v == clavier_1) {
            input.setText(input.getText().toString() + "1");
        }
        if (v == clavier_2) {
            input.setText(input.getText().toString() + "2");
        }
        if (v == clavier_3) {
            input.setText(input.getText().toString() + "3");
        }
        if (v == clavier_4) {
            input.setText(input.getText().toString() + "4");
        }
        if (v == clavier_5) {
            input.setText(input.getText().toString() + "5");
        }
        if (v == clavier_6) {
            input.setText(input.getText().toString() + "6");
        }
        if (v == clavier_7) {
            input.setText(input.getText().toString() + "7");
        }
        if (v == clavier_8) {
            input.setText(input.getText().toString() + "8");
        }
        if (v == clavier_9) {
            input.setText(input.getText().toString() + "9");
        }
        if (v == clavier_vider) {
            input.setText("");
        }
        if (v == clavier_0EP) {
            ET_numCptBadge.setText(ET_numCptBadge.getText().toString() + "0");
        }
        if (v == clavier_1EP) {
            ET_numCptBadge.setText(ET_numCptBadge.getText().toString() + "1");
        }
        if (v == clavier_2EP) {
            ET_numCptBadge.setText(ET_numCptBadge.getText().toString() + "2");
        }
        if (v == clavier_3EP) {
            ET_numCptBadge.setText(ET_numCptBadge.getText().toString() + "3");
        }
        if (v == clavier_4EP) {
            ET_numCptBadge.setText(ET_numCptBadge.getText().toString() + "4");
        }
        if (v == clavier_5EP) {
            ET_numCptBadge.setText(ET_numCptBadge.getText().toString() + "5");
        }
        if (v == clavier_6EP) {
            ET_numCptBadge.setText(ET_numCptBadge.getText().toString() + "6");
        }
        if (v == clavier_7EP) {
            ET_numCptBadge.setText(ET_numCptBadge.getText().toString() + "7");
        }
        if (v == clavier_8EP) {
            ET_numCptBadge.setText(ET_numCptBadge.getText().toString() + "8");
        }
        if (v == clavier_9EP) {
            ET_numCptBadge.setText(ET_numCptBadge.getText().toString() + "9");
        }
        if (v == clavier_viderEP) {
            ET_numCptBadge.setText("");
        }

    }


    @Override
    public void onClickComptes(Hashtable<String, String> listChoisi, int position) {
        /**
         * implementation of Interface "ComptesAdapterListener"
         */

        try {
            // Keeps the caller's table itself, not a copy.
            listChoisiCmptes = listChoisi;
        } catch (Exception e) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Erreur 57");
            builder.setMessage(e.getMessage());
            builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
            if (!isAnyDialogShowing) {
                isAnyDialogShowing = true;
                Const.initPools();
                builder.show();
            }
        }
    }



}
