package com.android.ksd.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.text.Editable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.ksd.R;
import com.android.ksd.service.Connection_service;
import com.android.ksd.service.DataBaseConfig;
import com.android.ksd.service.DataBaseHelper;
import com.android.ksd.service.Myapp;
import com.android.ksd.tools.AffichArticleAdapterListener;
import com.android.ksd.tools.ComptesAdapterListener;
import com.android.ksd.tools.Const;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.xpath.XPath;

/**
 * EcranPrincipale is the main screen. Its buttons for account types, recovery and compilation come
 * from the server reply, and badge or keypad input is sent to the server from here.
 */
public class EcranPrincipale extends Activity implements View.OnClickListener, ComptesAdapterListener, AffichArticleAdapterListener {

    String TAG = "EcranPrincipale";
    public Document doc = null;
    public Document docTemp = null;
    public int typeCptes = 0;
    public String adresse_ip = "192.168.0.2";
    public boolean DEMO = false;
    public MyCount counter = null;
    public List<Button> listeBoutonCmpte = new ArrayList<Button>();

    /**
     * 9 is only the initial capacity; the list grows with the number of bits in the mask. Index
     * i-1 holds the button for type i, or a placeholder.
     */
    public List<Button> listeBouton8ComptesCompile = new ArrayList<Button>(9);
    public String vendeur = "";
    public boolean dev = false;
    public boolean roaming = false;
    public boolean roamingVente = false;
    public static boolean readBadge;
    public static String typeCptLib;
    public CheckBox radiobutton_compteCours;
    public CheckBox radiobutton_compteClos;
    public CheckBox radiobutton_compteReserv;
    public EditText ET_numCptBadge;
    public Button clavier_0EP;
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
    public TextView tvSSID;
    public WifiManager wifimanager;
    final Handler uiThreadCallback = new Handler();
    public Runnable runOnUiThread;
    /**
     * The last-return text is appended to the header on every rebuild. It is static, so it carries
     * over to new instances of this screen.
     */
    public static String DERNIER_RENDU = "";
    public static int equart = 10;
    public static int decibel = 60;
    /**
     * -1 in these fields means the value has not been received from the server yet.
     */
    int idClef = -1;
    int flagCompil = -1;
    int comptesAutorises = -1;
    int comptesSoldesAutorises = -1;
    int comptesReservesAutorises = 0;
    public static boolean isAnyDialogShowing = false;
    public int nbreCmpte;

    Editable tab_num;
    File file;

    /**
     * Closing a dialog clears the flag so the next error can be shown again, and the pools are
     * reset.
     */
    DialogInterface.OnClickListener cancelShowingCL = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            isAnyDialogShowing = false;
            Const.initPools();
        }
    };
    public ProgressDialog myProgress = null;
    public Intent intent;
    public String SSID = "";

    /**
     * t0 holds the time the ticket screen was started from DEMO mode; -1 means it has not been
     * started.
     */
    public static long t0 = -1;

    /**
     * AfficheMain loads the settings, shows the SSID/vendor/IP header and reads the last server
     * reply in doc. It then builds the recovery, account-type and compile buttons. Any exception
     * ends in showError.
     */
    public void AfficheMain() {
        try {
            Log.v(TAG, "AfficheMain 3816");

            DataBaseConfig myData = new DataBaseConfig(this);
            // These values are stored as text. A non-numeric value throws here, and the whole
            // screen setup ends in showError.
            decibel = Integer.parseInt(myData.getDecibel());
            equart = Integer.parseInt(myData.getEquart());

            SimpleServiceController.TimeOut = myData.getTimeOut();

            roaming = myData.isRoaming();
            roamingVente = myData.isRoamingVente();
            myData.close();
            DataBaseHelper bdd = new DataBaseHelper(this);

            // -1 means no key id has been received yet, so the vendor is looked up by the IP
            // address.
            if (idClef == -1) {
                vendeur = bdd.getvendeurs(adresse_ip);
                Const.nomClefvendeur = vendeur;
            }
            bdd.close();

            // The SSID is reported inside double quotes when it decodes as UTF-8; the quotes are
            // stripped for display.
            SSID = wifimanager.getConnectionInfo().getSSID();
            SSID = SSID.replaceAll("\"", "");

            if (roaming) {
                tvSSID.setText("");
                tvSSID.setText(SSID + " - " + vendeur + " - " + adresse_ip + "- roaming" + DERNIER_RENDU);
            } else if (roamingVente) {
                tvSSID.setText("");
                tvSSID.setText(SSID + " - " + vendeur + " - " + adresse_ip + "- Roaming Vente" + DERNIER_RENDU);
            } else {
                tvSSID.setText("");
                tvSSID.setText(SSID + " - " + vendeur + " - " + adresse_ip + DERNIER_RENDU);
            }

            // The progress dialog is closed only once a real SSID is shown; the text "null" leaves
            // it open.
            if (!(SSID + "").equalsIgnoreCase("null")
                    && myProgress != null && myProgress.isShowing()) {
                try {
                    myProgress.hide();
                    myProgress.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            {// Lancer le verrouillage automatique si sa durée n'est pas nulle
                // The Handler is bound to the looper of the thread running AfficheMain. Posting
                // from the new thread therefore runs the lock setup back on that thread, after the
                // current work finishes.
                Handler uiThreadCallback = new Handler();
                Runnable runOnUiThread = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            DataBaseConfig myData = new DataBaseConfig(EcranPrincipale.this);
                            // The lock duration is stored in seconds; appending "000" turns it
                            // into milliseconds, so "30" becomes 30000. A duration longer than
                            // 2147483 seconds overflows int, and the parse error ends in Erreur
                            // 42. The counter is always created but only started when the duration
                            // is not 0.
                            counter = new MyCount(Integer.parseInt(myData.getDureeVerrouillage() + "000"), 1000L, "verrouiller");

                            if (Integer.parseInt(myData.getDureeVerrouillage()) != 0) {
                                counter.start();
                            }
                            myData.close();
                        } catch (Exception e) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(EcranPrincipale.this);
                            builder.setTitle("Erreur 42: run() affichemain()");
                            builder.setMessage(e.getMessage());
                            builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
                            // The static flag keeps error dialogs from stacking; cancelShowingCL
                            // clears it when the dialog closes.
                            if (!isAnyDialogShowing) {
                                isAnyDialogShowing = true;
                                Const.initPools();
                                builder.show();
                            }
                        }
                    }
                };

                new Thread() {
                    @Override
                    public void run() {
                        uiThreadCallback.post(runOnUiThread);
                    }
                }.start();
            }
            Element racine = null;
            String type = "";

            EditText editText = (EditText) findViewById(R.id.ET_numCptBadge);
            editText.setText("");
            // Input type 0 keeps the soft keyboard hidden. Input comes from the badge reader and
            // the on-screen keypad.
            editText.setInputType(0);

            if (!DEMO) {
                docToLog("EcranPrincipale", doc);
                racine = doc.getRootElement();
                type = GetTupleType(racine, "/list/value/tuple/value/string/value");
            }

            // An "Info" reply carries a message instead of a screen. All its value children are
            // joined without separators into the dialog text.
            if (type.equals("Info") && !DEMO) {
                Log.w(TAG, "31912A  if Info found");
                List<Element> liste = racine.getChildren("value");
                String liste1 = "";
                for (Iterator<Element> i = liste.iterator(); i.hasNext(); ) {
                    Element courant = i.next();
                    liste1 = liste1 + "" + courant.getValue();
                }

                // After an IP change the address is refreshed and the method returns without
                // building any button.
                if (Connection_service.getInstance().isIPModified()) {
                    Connection_service.getInstance().refreshIPAddress();
                    return;
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Info 3965");
                    builder.setMessage(liste1);
                    builder.setNeutralButton(R.string.Fermer, null);
                    builder.show();
                }

            } else {
                if (type.equals("EcranPrincipal") && !DEMO) {
                    Log.w(TAG, "31912A  if EcranPrincipal found");
                    // Every tuple value in the reply is visited, so when several match, the last
                    // one wins. The int children are positional. Index 0 is the key id, 1 is the
                    // compile flag, 2 is the allowed-accounts mask, 3 is the settled-accounts mask
                    // (it falls back to index 2 when absent), and 4 is the reserved-accounts mask.
                    // A field whose int is missing keeps its previous value.
                    XPath xpa = XPath.newInstance("//tuple/value");
                    @SuppressWarnings("unchecked")
                    List<Element> ss = xpa.selectNodes(racine);
                    for (Element elem : ss) {
                        List<Element> ListeElement = elem.getChildren("int");
                        if (ListeElement.size() > 0) {
                            idClef = Integer.parseInt(ListeElement.get(0).getChildText("value"));
                        }

                        if (ListeElement.size() > 1) {
                            flagCompil = Integer.parseInt(ListeElement.get(1).getChildText("value"));
                        }

                        if (ListeElement.size() > 2) {
                            comptesAutorises = Integer.parseInt(ListeElement.get(2).getChildText("value"));
                        }

                        if (ListeElement.size() > 3) {
                            comptesSoldesAutorises = Integer.parseInt(ListeElement.get(3).getChildText("value"));
                        } else {
                            comptesSoldesAutorises = comptesAutorises;
                        }

                        if (ListeElement.size() > 4) {
                            comptesReservesAutorises = Integer.parseInt(ListeElement.get(4).getChildText("value"));
                        }

                        List<Element> listeElementStr = elem.getChildren("string");
                        if (listeElementStr.size() > 2) {
                            if (listeElementStr.get(2).getChildText("value").length() > 0) {
                                // The leading newline puts the last-return text on its own line
                                // under the header. An empty or missing third string clears it, so
                                // an old value is not shown again.
                                DERNIER_RENDU = "\n" + listeElementStr.get(2).getChildText("value");
                            } else {
                                DERNIER_RENDU = "";
                            }
                        } else {
                            DERNIER_RENDU = "";
                        }
                    }

                    // A key id from the reply replaces the vendor found by IP address, and the
                    // header is rebuilt with it.
                    if (idClef != -1) {
                        Log.w(TAG, "31912A  if idClef != -1 found");

                        DataBaseHelper ddb = new DataBaseHelper(this);
                        vendeur = ddb.getVendeurs("" + idClef);
                        Const.nomClefvendeur = vendeur;
                        ddb.close();

                        if (roaming) {
                            tvSSID.setText("");
                            tvSSID.setText(SSID + " - " + vendeur + " - " + adresse_ip + "- Roaming  " + DERNIER_RENDU);
                        } else if (roamingVente) {
                            tvSSID.setText("");
                            tvSSID.setText(SSID + " - " + vendeur + " - " + adresse_ip + "- Roaming Vente" + DERNIER_RENDU);
                        } else {
                            tvSSID.setText("");
                            tvSSID.setText(SSID + " - " + vendeur + " - " + adresse_ip + DERNIER_RENDU);
                        }
                    }

                    // Checking for vendor messages starts only for a main-screen reply. The three
                    // disabled values are the localised forms of "inactive".
                    DataBaseConfig myDataMV = new DataBaseConfig(this);
                    String DureeMessageVendeur = myDataMV.getDureeMessageVendeur();
                    myDataMV.close();
                    // Vérification périodique des messages vendeur, sauf si elle est désactivée
                    if (!DureeMessageVendeur.equals("Inactif") && !DureeMessageVendeur.equals("Inactive")
                            && !DureeMessageVendeur.equals("Inactivo")) {
                        Log.e(TAG, "31856 lancerCheckMsgVd 4663");
                        lancerCheckMsgVd(DureeMessageVendeur);
                    }
                }

                radiobutton_compteCours = (CheckBox) findViewById(R.id.radiobutton_compteCours);
                radiobutton_compteClos = (CheckBox) findViewById(R.id.radiobutton_compteClos);
                radiobutton_compteReserv = (CheckBox) findViewById(R.id.radiobutton_compteReserv);
                radiobutton_compteCours.setOnClickListener(this);
                radiobutton_compteClos.setOnClickListener(this);
                radiobutton_compteReserv.setOnClickListener(this);

                afficheCompteCoursClotureReserve();

                // Process the code recovered when reading the badge
                ET_numCptBadge = (EditText) findViewById(R.id.ET_numCptBadge);
                clavier_1EP = (Button) findViewById(R.id.clavier_1EP);
                clavier_2EP = (Button) findViewById(R.id.clavier_2EP);
                clavier_3EP = (Button) findViewById(R.id.clavier_3EP);
                clavier_4EP = (Button) findViewById(R.id.clavier_4EP);
                clavier_5EP = (Button) findViewById(R.id.clavier_5EP);
                clavier_6EP = (Button) findViewById(R.id.clavier_6EP);
                clavier_7EP = (Button) findViewById(R.id.clavier_7EP);
                clavier_8EP = (Button) findViewById(R.id.clavier_8EP);
                clavier_9EP = (Button) findViewById(R.id.clavier_9EP);
                clavier_0EP = (Button) findViewById(R.id.clavier_0EP);
                clavier_viderEP = (Button) findViewById(R.id.clavier_viderEP);

                DisplayMetrics displaymetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                // Keypad rows are one thirteenth of the screen height, truncated. A 1920-pixel
                // screen gives 147 pixels. They are resized only when SENS_AFFICHAGE is true,
                // which is the default.
                int height = (int) (displaymetrics.heightPixels / 13);

                SharedPreferences prefs = Const.currentContext
                        .getSharedPreferences("SENS_AFFICHAGE_CONFIG", MODE_PRIVATE);
                boolean bb = prefs.getBoolean("SENS_AFFICHAGE", true);
                if (bb) {
                    clavier_1EP.getLayoutParams().height = height;
                    clavier_2EP.getLayoutParams().height = height;
                    clavier_3EP.getLayoutParams().height = height;
                    clavier_4EP.getLayoutParams().height = height;
                    clavier_5EP.getLayoutParams().height = height;
                    clavier_6EP.getLayoutParams().height = height;
                    clavier_7EP.getLayoutParams().height = height;
                    clavier_8EP.getLayoutParams().height = height;
                    clavier_9EP.getLayoutParams().height = height;
                    clavier_0EP.getLayoutParams().height = height;
                    clavier_viderEP.getLayoutParams().height = height;
                }

                // The badge reader types like a keyboard and ends with ENTER. Only that key
                // triggers the lookup. Returning false leaves the event unconsumed.
                ET_numCptBadge.setOnEditorActionListener(new EditText.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // Test if the key pressed is an ENTER
                        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                            try {
                                // The text is copied before resetET_numCptBadge clears the field.
                                // It is then converted from QWERTY to AZERTY and hex-encoded
                                // before being sent with request code 6.
                                String texteBadgeSauvegarde = ET_numCptBadge.getText().toString();
                                resetET_numCptBadge();
                                List<String> liste = new ArrayList<String>();

                                Log.e("", "texteBadgeSauvegarde: " + texteBadgeSauvegarde);
                                liste.add("" + stringToHex(qwertyToAzerty("" + texteBadgeSauvegarde)));

                                Log.e("", "qwertyToAzerty then stringToHex: " + stringToHex(qwertyToAzerty("" + texteBadgeSauvegarde)));
                                Log.v(TAG, "SendSocket 3864");
                                // readBadge is set before the request so that the reply handling
                                // can tell it came from a badge.
                                readBadge = true;
                                EcranPrincipale.this.docTemp = Connection_service.getInstance().sendSocket(EcranPrincipale.this, SimpleServiceController.TimeOut, 6, liste);
                                Myapp myApp = ((Myapp) getApplicationContext());
                                myApp.setDoc(docTemp);
                                EcranPrincipale.this.parserXML(docTemp);
                            } catch (Exception e) {
                                e.printStackTrace();
                                new AlertDialog.Builder(EcranPrincipale.this).setTitle("Erreur rencontrée").setMessage("Fonction: badgeReader\nMessage: " + e.getMessage()).setNeutralButton("Fermer", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            resetET_numCptBadge();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    }
                                }).show();

                            }
                        }

                        return false;
                    }
                });

                clavier_1EP.setOnClickListener(this);
                clavier_2EP.setOnClickListener(this);
                clavier_3EP.setOnClickListener(this);
                clavier_4EP.setOnClickListener(this);
                clavier_5EP.setOnClickListener(this);
                clavier_6EP.setOnClickListener(this);
                clavier_7EP.setOnClickListener(this);
                clavier_8EP.setOnClickListener(this);
                clavier_9EP.setOnClickListener(this);
                clavier_0EP.setOnClickListener(this);
                clavier_viderEP.setOnClickListener(this);

                // comptesAutorises is read as a bitmask. Bit k, counting from the lowest, enables
                // account-type button k+1. In DEMO mode the mask is 3, binary "11", so types 1 and
                // 2 are shown. This local variable hides the field of the same name. Its value
                // comes from the third int of the whole document, not from the tuple loop above.
                StringBuffer inver = null;
                String noTypeCompteRecup = null;
                String noCompteRecup = null;
                if (DEMO)
                    inver = new StringBuffer(Integer.toBinaryString(3));// * Peut afficher jusqu'à 2 boutons de type compte
                else {
                    try {
                        String comptesAutorises = GetTupleList(racine, "/list//int/value", 2).getValue();
                        inver = new StringBuffer(Integer.toBinaryString(Integer.parseInt(comptesAutorises)));
                        Log.e(TAG, "EP31839 GetTupleListSize =" + GetTupleListSize(racine, "/list//int/value"));
                        if (GetTupleListSize(racine, "/list//int/value") > 5) {
                            // The sixth int is the account type to recover; 0 means nothing to
                            // recover. Only then is the second string read, as the account number
                            // shown on the recovery button.
                            noTypeCompteRecup = GetTupleList(racine, "/list//int/value", 5).getValue();
                            Log.e(TAG, "EP31839 noTypeCompteRecup=" + noTypeCompteRecup);
                            if (Integer.parseInt(noTypeCompteRecup) != 0) {
                                noCompteRecup = GetTupleList(racine, "/list//string/value", 1).getValue();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The binary string is reversed so that index 0 holds the lowest bit. For example,
                // 6 gives "110", reversed to "011", which enables types 2 and 3. A mask of 5 gives
                // "101", which enables types 1 and 3.
                String chBin = inver.reverse().toString();

                int compt = 0;
                for (int j = 0; j < chBin.length(); j++) {
                    if (chBin.charAt(j) == '1') {
                        compt++;
                    }
                }
                // nbreCmpte is the number of set bits, which is the number of account-type buttons
                // shown. The recovery and compile buttons are not counted. A mask of 5 gives 2.
                nbreCmpte = compt;

                Resources res = getResources();
                LinearLayout linearlayout = (LinearLayout) findViewById(R.id.llButtonsTypesComptes);

                DataBaseHelper bdd2 = new DataBaseHelper(this);
                // The recovery button is added before the type buttons, so it appears at the top
                // of the layout. It gets id 0, which no type button uses because their ids start
                // at 1.
                if (noTypeCompteRecup != null && (Integer.parseInt(noTypeCompteRecup) != 0)) {

                    {
                        Button recupButton = new Button(EcranPrincipale.this);

                        String labelRecupButton = bdd2.getTouchesEcranPrincip(Integer.parseInt(noTypeCompteRecup));
                        // A null or "0" account number gives a label with no number, ending in a
                        // blank.
                        if (noCompteRecup == null || "0".equalsIgnoreCase(noCompteRecup)) {
                            labelRecupButton = getString(R.string.recover) + " " + labelRecupButton + " ";
                        } else {
                            labelRecupButton = getString(R.string.recover) + " " + labelRecupButton + " " + noCompteRecup;
                        }
                        recupButton.setText(labelRecupButton);
                        recupButton.setTypeface(null, Typeface.BOLD);
                        recupButton.setTextSize(22);
                        recupButton.setId(0);
                        recupButton.setBackgroundDrawable(res.getDrawable(R.drawable.bouton_default));
                        recupButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

                        linearlayout.addView(recupButton);
                        listeBoutonCmpte.add(recupButton);

                        recupButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View b) {
                                Log.e(TAG, "EP31839 new ButtonClicked");

                                if (!(dev) && !((ConnectivityManager) getSystemService(Activity.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected())
                                    showMessage("Info", getResources().getString(R.string.Vous_n_etes_pas_connecte_au_reseau_sans_fil));
                                else {
                                    try {
                                        parserXML(Connection_service.getInstance().sendOneWord(EcranPrincipale.this, SimpleServiceController.TimeOut, "Recup"));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        // affichage de l'erreur
                                        Log.e(TAG, "erreur:" + e.getMessage());
                                    }
                                }
                            }
                        });

                    }
                }
                Log.v(TAG, "31865 chBin.length() =" + chBin.length());

                // i runs from 1 so it matches the account-type number that is sent to the server
                // and stored as the button id. listeBouton8ComptesCompile gets one placeholder per
                // bit, so index i-1 always exists. The placeholder is replaced by the real button
                // only when the bit is set.
                for (int i = 1; i < chBin.length() + 1; i++) {

                    listeBouton8ComptesCompile.add(new Button(Const.currentContext));
                    Log.v(TAG, "31865 chBin i =" + i);
                    if (chBin.charAt(i - 1) == '1') {
                        Button ButtonName = new Button(EcranPrincipale.this);


                        final String ttch = bdd2.getTouchesEcranPrincip(i);
                        ButtonName.setText(ttch);
                        ButtonName.setTypeface(null, Typeface.BOLD);
                        ButtonName.setTextSize(22);
                        ButtonName.setId(i);
                        ButtonName.setBackgroundDrawable(res.getDrawable(R.drawable.bouton_default));
                        ButtonName.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
                        final int position = i;

                        linearlayout.addView(ButtonName);
                        listeBoutonCmpte.add(ButtonName);
                        listeBouton8ComptesCompile.set(i - 1, ButtonName);

                        ButtonName.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View b) {
                                typeCptLib = ttch;
                                // The typed number is taken and the field cleared before any
                                // request. The list is then [number, account type]; the number may
                                // be empty.
                                tab_num = ET_numCptBadge.getText();
                                ET_numCptBadge.setText("");
                                final List<String> liste = new ArrayList<String>();
                                liste.add(0, tab_num.toString());
                                liste.add(1, "" + position);
                                //afficher les comptes
                                if (radiobutton_compteCours.isChecked()) {
                                    Log.v(TAG, "31844 compteCours");
                                    radiobutton_compteCours.setChecked(false);
                                    radiobutton_compteClos.setChecked(false);
                                    radiobutton_compteReserv.setChecked(false);
                                    if (DEMO)
                                        demoBuilder();
                                    else {

                                        if (!(dev) && !((ConnectivityManager) getSystemService(Activity.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected())
                                            showMessage("Info 345", getResources().getString(R.string.Vous_n_etes_pas_connecte_au_reseau_sans_fil));
                                        else {
                                            try {
                                                // A new helper is opened here because bdd2 is closed
                                                // at the end of AfficheMain, before any click can
                                                // happen.
                                                DataBaseHelper bdd = new DataBaseHelper(EcranPrincipale.this);
                                                final String comptesTitle = "Les comptes " + bdd.getTouchesEcranPrincip(position).toLowerCase(Locale.getDefault()) + " en cours";
                                                bdd.close();
                                                typeCptes = position;
                                                Log.v(TAG, "___________________________________OK AfficheMain 3532");
                                                // Only this branch stores the reply in the field
                                                // doc; the closed and reserved branches use a local
                                                // Document.
                                                doc = EnvoiToucheASCII("-1", "14", "420", "" + position, "0", "", "");
                                                final List<Hashtable<String, String>> comptesListes = parserCompte(doc, "compteCours");

                                                runOnUiThread(new Runnable() {
                                                    public void run() {
                                                        Log.v(TAG, " EC 3962");
                                                        // An empty account list shows nothing.
                                                        if (!comptesListes.isEmpty())
                                                            afficheComptes(comptesTitle, comptesListes, "compteCours");
                                                    }
                                                });
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                // affichage de l'erreur
                                                Log.e(TAG, "erreur:" + e.getMessage());
                                            }
                                        }
                                    }
                                } else if (radiobutton_compteClos.isChecked()) {
                                    radiobutton_compteClos.setChecked(false);
                                    radiobutton_compteCours.setChecked(false);
                                    radiobutton_compteReserv.setChecked(false);
                                    if (DEMO)
                                        demoBuilder();
                                    else {

                                        if (!(dev) && !((ConnectivityManager) getSystemService(Activity.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()) {
                                            AlertDialog.Builder builder = new AlertDialog.Builder(EcranPrincipale.this);
                                            builder.setTitle("Info 344");
                                            builder.setMessage(R.string.Vous_n_etes_pas_connecte_au_reseau_sans_fil);
                                            builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
                                            if (!isAnyDialogShowing) {
                                                isAnyDialogShowing = true;
                                                Const.initPools();
                                                builder.show();
                                            }
                                        } else {
                                            try {
                                                Log.v(TAG, "___________________________________OK 3563");
                                                DataBaseHelper bdd = new DataBaseHelper(EcranPrincipale.this);
                                                final String comptesTitle = "Les comptes " + bdd.getTouchesEcranPrincip(position).toLowerCase(Locale.getDefault()) + " clôturés";
                                                bdd.close();
                                                typeCptes = position;
                                                Document doc = EnvoiToucheASCII("-1", "13", "420", "" + position, "0", "", "");
                                                final List<Hashtable<String, String>> comptesListes = parserCompte(doc, "compteClos");

                                                runOnUiThread(new Runnable() {
                                                    public void run() {
                                                        if (!comptesListes.isEmpty())
                                                            afficheComptes(comptesTitle, comptesListes, "compteClos");
                                                    }
                                                });
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                // affichage de l'erreur
                                                Log.e(TAG, "erreur:" + e.getMessage());
                                            }
                                        }
                                    }
                                } else if (radiobutton_compteReserv.isChecked()) {
                                    radiobutton_compteClos.setChecked(false);
                                    radiobutton_compteCours.setChecked(false);
                                    radiobutton_compteReserv.setChecked(false);
                                    if (DEMO)
                                        demoBuilder();
                                    else {
                                        if (!(dev) && !((ConnectivityManager) getSystemService(Activity.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()) {
                                            AlertDialog.Builder builder = new AlertDialog.Builder(EcranPrincipale.this);
                                            builder.setTitle("Info 344");
                                            builder.setMessage(R.string.Vous_n_etes_pas_connecte_au_reseau_sans_fil);
                                            builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
                                            if (!isAnyDialogShowing) {
                                                isAnyDialogShowing = true;
                                                Const.initPools();
                                                builder.show();
                                            }
                                        } else {
                                            try {
                                                Log.v(TAG, "___________________________________OK 3604");
                                                DataBaseHelper bdd = new DataBaseHelper(EcranPrincipale.this);
                                                final String comptesTitle = "Les comptes " + bdd.getTouchesEcranPrincip(position).toLowerCase(Locale.getDefault()) + " réservés";
                                                bdd.close();
                                                typeCptes = position;
                                                Document doc = EnvoiToucheASCII("-1", "16", "420", "" + position, "0", "", "");
                                                final List<Hashtable<String, String>> comptesListes = parserCompte(doc, "compteReserv");

                                                runOnUiThread(new Runnable() {
                                                    public void run() {
                                                        if (!comptesListes.isEmpty())
                                                            afficheComptes(comptesTitle, comptesListes, "compteReserv");
                                                    }
                                                });
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                // affichage de l'erreur
                                                Log.e(TAG, "erreur:" + e.getMessage());
                                            }
                                        }
                                    }
                                } else {
                                    Log.v(TAG, "Button Tables Click");
                                    try {

                                        if (!DEMO) {
                                            if (!(dev) && !((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()) {
                                                showMessage("Erreur 228", getResources().getString(R.string.Vous_n_etes_pas_connecte_au_reseau_sans_fil));
                                            } else {
                                                Log.v(TAG, "Button text:    " + ((Button) b).getText());
                                                Log.v(TAG, "Button getId:   " + ((Button) b).getId());
                                                Log.v(TAG, "Button tab_num: " + tab_num);

                                                // Button id 2 needs a table number before sending.
                                                // Every other type is sent even with an empty
                                                // number.
                                                if (((Button) b).getId() == 2) {
                                                    if (tab_num != null && tab_num.length() != 0) {
                                                        // The request list is written to this file,
                                                        // overwriting it each time, before being sent with
                                                        // request code 2.
                                                        File file = new File("data/data/com.android.ksd/", "KSD_ListeComptecours");
                                                        file.createNewFile();
                                                        FileWriter filewriter = new FileWriter(file, false);
                                                        filewriter.write(liste.toString());
                                                        filewriter.close();
                                                        Log.v(TAG, "ComptesCours Table 4080" + liste.toString());
                                                        Document tpDoc = Connection_service.getInstance().sendSocket(EcranPrincipale.this, SimpleServiceController.TimeOut, 2, liste);
                                                        docToLog("tpDoc", tpDoc);
                                                        if (tpDoc != null) {
                                                            parserXML(tpDoc);
                                                        } else {
                                                            Log.d(TAG, "parserXML DocNUulll");
                                                        }
                                                        Log.d(TAG, "End sendSocket 4080");
                                                    } else {
                                                        showMessage("Info 4142", "Entrer le numéro de la table");
                                                    }
                                                } else {
                                                    try {
                                                        File file = new File("data/data/com.android.ksd/", "KSD_ListeComptecours");
                                                        file.createNewFile();
                                                        FileWriter filewriter = new FileWriter(file, false);
                                                        filewriter.write(liste.toString());
                                                        filewriter.close();
                                                        Log.v(TAG, "ComptesCours Ticket 4148");
                                                        parserXML(Connection_service.getInstance().sendSocket(EcranPrincipale.this, SimpleServiceController.TimeOut, 2, liste));
                                                        Log.d(TAG, "end sendSocket 4148");
                                                    } catch (Exception errorClientSocket) {
                                                        errorClientSocket.printStackTrace();
                                                    }

                                                }
                                            }
                                        } else {
                                            // In DEMO mode there is no server call. The lock timer
                                            // and wifi lock are stopped, and the ticket screen is
                                            // opened directly.
                                            counter.cancel();
                                            arreterWifiLock();
                                            Log.d(TAG, "startactivity 1");
                                            t0 = System.currentTimeMillis();
                                            Myapp ob = (Myapp) getApplicationContext();
                                            // After a database change, any ticket activity still
                                            // open is finished, so only one remains once the new
                                            // one starts. The flag is cleared so this happens
                                            // once.
                                            if (ob.isNewDB()) {

                                                Log.d(TAG, "isNewDB true");
                                                ob.setNewDB(false);
                                                Ticket tic = ob.getTicket();
                                                if (tic != null) {

                                                    Log.d(TAG, "tic != null");
                                                    tic.finish();
                                                } else {
                                                    Log.d(TAG, "tic == null");
                                                }
                                            }
                                            Log.d(TAG, "getTicket 4152 startActivity");
                                            {
                                                if (myProgress != null && myProgress.isShowing()) {
                                                    try {
                                                        myProgress.hide();
                                                        myProgress.dismiss();
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                } else {
                                                    Log.v(TAG, "  myProgress   Somethong Wrong line 4316    =");

                                                }
                                                // This screen finishes right after starting the
                                                // ticket screen, so it is rebuilt the next time it
                                                // is shown.
                                                startActivity(intent);
                                                finish();
                                            }
                                        }
                                    } catch (Exception e) {
                                        // Any error in this branch shows only a generic message;
                                        // the details are dropped.
                                        showMessage(getResources().getString(R.string.Attention), "Erreur");
                                    }
                                }
                            }

                        });

                    }
                }

                // The compile button is added only when the second int of the tuple is 1 and only
                // outside DEMO. It has no id.
                if (flagCompil == 1 && !DEMO) {
                    Button ButtonName = new Button(EcranPrincipale.this);
                    ButtonName.setText(getResources().getString(R.string.Compilation_Cde));
                    ButtonName.setTypeface(null, Typeface.BOLD);
                    ButtonName.setTextSize(22);
                    ButtonName.setBackgroundDrawable(res.getDrawable(R.drawable.bouton_default));
                    ButtonName.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

                    linearlayout.addView(ButtonName);
                    listeBoutonCmpte.add(ButtonName);

                    ButtonName.setOnClickListener(new View.OnClickListener() {

                        public void onClick(View b) {
                            // The boxes and the number are cleared first, so a later type-button
                            // click starts in the default mode with an empty number.
                            radiobutton_compteCours.setChecked(false);
                            radiobutton_compteClos.setChecked(false);
                            radiobutton_compteReserv.setChecked(false);

                            ET_numCptBadge.setText("");
                            if (DEMO)
                                demoBuilder();
                            else {
                                if (!(dev) && !((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected())
                                    showMessage("Info", getResources().getString(R.string.Vous_n_etes_pas_connecte_au_reseau_sans_fil));
                                else {
                                    try {
                                        parserXML(Connection_service.getInstance().sendCompil(EcranPrincipale.this, SimpleServiceController.TimeOut));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        // affichage de l'erreur
                                        Log.e(TAG, "erreur:" + e.getMessage());
                                    }
                                }
                            }
                        }
                    });
                }

                Log.e(TAG, "31845 DEMO 4673");

                // bdd2 stays open while the labels are read and is closed only after all buttons
                // are built.
                bdd2.close();
            }

        } catch (Exception e) {
            showError("AfficheMain", e);
        }

    }

}
