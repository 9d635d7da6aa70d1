package com.android.ksd.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.nfc.NfcAdapter;
import android.nfc.tech.NfcA;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.ksd.R;
import com.android.ksd.service.Connection_service;
import com.android.ksd.service.DataBaseConfig;
import com.android.ksd.service.DataBaseHelper;
import com.android.ksd.service.Myapp;
import com.android.ksd.tools.AdapterListAide;
import com.android.ksd.tools.AffichArticleAdapterListener;
import com.android.ksd.tools.ComptesAdapterListener;
import com.android.ksd.tools.Const;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.jdom.xpath.XPath;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class EcranPrincipale extends Activity implements OnClickListener, ComptesAdapterListener,
        AffichArticleAdapterListener {

    String TAG = "EcranPrincipale";
    public Document doc = null;
    public Document docTemp = null;
    public ImageButton btnMenuSys;
    public static boolean readBadge = false;
    EcranPrincipale ecranPrincipaleContext;
    public static PowerManager.WakeLock wl = null;
    public static WifiManager.WifiLock wifiLock = null;
    public WifiManager wifimanager;
    /**
     * Shared by all instances so that only one error dialog is shown at a time. It is set just
     * before an error dialog is shown and cleared by cancelShowingCL, by Valider in the setup
     * dialog and by Menu_Redemarrer.
     */
    public static boolean isAnyDialogShowing = false;
    /**
     * dureeVerrouillage is read from the database with three zeros appended (30 becomes 30000);
     * compteurVerrouillage starts at the same value.
     */
    public int dureeVerrouillage, compteurVerrouillage;
    public TextView tvSSID;
    /**
     * Shown in the setup dialog as the tablet address and stored as ORIGINAL_IP_ADDRESS when
     * Valider is pressed.
     */
    public String adresse_ip = "192.168.0.2";
    public boolean DEMO = false;
    public AlertDialog build;
    public MyCount counter = null;
    public MyCount counterNiveau = null;

    final Handler uiThreadCallback = new Handler();
    public Intent intent;
    NfcAdapter mNFCAdapter;
    PendingIntent mNFCPendingIntent;
    IntentFilter[] mNFCFilters;
    String[][] mTechLists;
    ProgressDialog myProgressDialog;
    RoamingReceiver roamingReceiver = null;

    /**
     * Closing an error dialog clears the one-dialog flag, so the next error can be shown.
     */
    DialogInterface.OnClickListener cancelShowingCL  = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            isAnyDialogShowing = false;
            Const.initPools();
        }
    };
    public ProgressDialog myProgress = null;
    public receive receive = null;

    /**
     * Only acts when online. It releases the static wake and Wi-Fi locks, cancels both counters,
     * closes myProgress, then starts SimpleServiceController and finishes this screen. When
     * offline, nothing is released and only a message is shown.
     */
    private void Menu_Redemarrer() {
        if (this.isOnline()) {
            try {
                isAnyDialogShowing = false;
                if (wl != null) {
                    wl.release();
                    wl = null;
                }
                if (wifiLock != null) {
                    wifiLock.release();
                    wifiLock = null;
                }
                Intent intent = new Intent(this, SimpleServiceController.class);
                if (counter != null) {
                    counter.cancel();
                    counter = null;
                }
                if (counterNiveau != null) {
                    counterNiveau.cancel();
                    counterNiveau = null;
                }
                if (myProgress != null && myProgress.isShowing()) {
                    try {
                        myProgress.hide();
                        myProgress.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.v(TAG, "  myProgress   Somethong Wrong line 3267    =");
                }

                this.startActivity(intent);
                this.finish();
            } catch (Exception e) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Erreur 23: Menu_Redemarrer()");
                builder.setMessage(e.getMessage());
                builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
                if (!isAnyDialogShowing) {
                    isAnyDialogShowing = true;
                    Const.initPools();
                    builder.show();
                }
            }
        } else {
            this.showMessage("Info 3978", this.getResources().getString(
                    R.string.Vous_n_etes_pas_connecte_au_reseau_sans_fil));
            return;
        }
    }

    /**
     * Returns [ip, port] from the first /config element of KSD_CONFIG.xml, with ip at index 0 and
     * port at index 1. As a side effect it stores ip as ORIGINAL_PASSERELLE. On any failure,
     * including a missing file or element, it reports the error and returns null.
     */
    private List<String> getIPAddress() {
        List<String> list_IpPort = null;
        try {

            Element racine = this.GetRacineDocument(new File("/data/data/com.android.ksd/KSD_CONFIG.xml"));
            List<Element> liste = XPath.newInstance("/config").selectNodes(racine);
            Element ipElement = liste.get(0).getChild("ip");
            SharedPreferences.Editor settings = this.getSharedPreferences(Const.IP_CONFIG, Context.MODE_WORLD_READABLE)
                    .edit();
            settings.putString(Const.ORIGINAL_PASSERELLE, ipElement.getValue());
            settings.commit();

            Element portElement = liste.get(0).getChild("port");
            list_IpPort = new ArrayList<>();
            list_IpPort.add(0, ipElement.getValue());
            list_IpPort.add(1, portElement.getValue());


        } catch (Exception e) {
            showError("getIPAddress", e);
            list_IpPort = null;
        }

        return list_IpPort;
    }

    /**
     * If getIPAddress fails, the list is null and the first get below throws, so this ends in the
     * Erreur 25 dialog.
     */
    public void AlertDialogConfig() {

        try {
            List<String> list_IpPort = getIPAddress();
            AlertDialog.Builder alert = new AlertDialog.Builder(this);

            alert.setTitle("Setup KSD");

            View v = LayoutInflater.from(this).inflate(R.layout.ipadresses, null);
            EditText ipTab = (EditText) v.findViewById(R.id.ET_AdresseIPTab);
            Log.v(TAG, "Adresse_ip= " + adresse_ip);
            // TYPE_NULL keeps the keyboard from opening; tapping the field opens the system Wi-Fi
            // IP settings instead, after calling arreterWifiLock.
            ipTab.setInputType(EditorInfo.TYPE_NULL);
            ipTab.setText(adresse_ip);


            ipTab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    arreterWifiLock();
                    startActivity(new Intent(Settings.ACTION_WIFI_IP_SETTINGS));
                }
            });

            // ip and port are fields, not locals, so the Valider listener can read them after this
            // method returns.
            ip = (EditText) v.findViewById(R.id.ET_AdresseIP);
            port = (EditText) v.findViewById(R.id.ET_PortNum);
            ip.setText(list_IpPort.get(0));
            port.setText(list_IpPort.get(1));

            alert.setView(v);

            // Button roles differ from their labels. The positive button (Revenir) goes back to
            // Configuration(), and the negative button (Valider) saves and restarts.
            alert.setPositiveButton(R.string.Revenir, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    Configuration();
                }
            });

            alert.setNegativeButton(R.string.Valider, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    isAnyDialogShowing = false;
                    SharedPreferences.Editor settings = getSharedPreferences(Const.IP_CONFIG,
                            Context.MODE_WORLD_READABLE).edit();
                    // The preference receives the trimmed gateway text, while SetParamConfig below
                    // receives it as typed.
                    settings.putString(Const.ORIGINAL_IP_ADDRESS, adresse_ip);
                    settings.putString(Const.ORIGINAL_PASSERELLE, ip.getText().toString().trim());
                    settings.commit();


                    // The file is written before the restart. When offline, Menu_Redemarrer does
                    // not restart, so the new settings are saved but the screen stays.
                    SetParamConfig(ip.getText().toString(), port.getText().toString());
                    Menu_Redemarrer();
                }
            });

            alert.setNeutralButton(R.string.Fermer, null);
            alert.show();

        } catch (Exception e) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Erreur 25: AlertDialogConfig()");
            builder.setMessage(e.getMessage());
            builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
            if (!isAnyDialogShowing) {
                isAnyDialogShowing = true;
                Const.initPools();
                builder.show();
            }
        }
    }

    /**
     * Overwrites KSD_CONFIG.xml with exactly one config element holding ip and port; any other
     * content of the file is lost.
     */
    public void SetParamConfig(String adresse_ip, String numport) {
        try {

            Element racine = new Element("config");
            Element ip = new Element("ip");

            Element port = new Element("port");
            ip.setText(adresse_ip);
            port.setText(numport);

            racine.addContent(ip);
            racine.addContent(port);

            org.jdom.Document document = new Document(racine);

            XMLOutputter sortie = new XMLOutputter(Format.getPrettyFormat());
            sortie.output(document, new FileOutputStream("data/data/com.android.ksd/KSD_CONFIG.xml"));

            // Connection_service reloads its configuration only after the new file has been
            // output.
            Connection_service.getInstance().FileConfig();

        } catch (Exception e) {
            this.showError("setParamConfig", e);
        }
    }


    /**
     * Parse errors from build are printed and swallowed, leaving document null. getRootElement
     * then throws, which shows Erreur 28 and returns null.
     */
    public Element GetRacineDocument(File file) {

        try {

            org.jdom.Document document = null;
            SAXBuilder sxb = new SAXBuilder();
            try {

                document = sxb.build(file);
            } catch (JDOMException e) {

                e.printStackTrace();
            } catch (IOException e) {

                e.printStackTrace();
            }
            return document.getRootElement();
        } catch (Exception e) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Erreur 28: GetRacineDocument()");
            builder.setMessage(e.getMessage());
            builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
            if (!isAnyDialogShowing) {
                isAnyDialogShowing = true;
                Const.initPools();
                builder.show();
            }
            return null;
        }
    }

    /**
     * Returns 0 both when PATH matches nothing and when evaluation fails.
     */
    public int GetTupleListSize(Element racine, String PATH) {
        int length = 0;
        try {
            List noeuds = XPath.selectNodes(racine, PATH);
            length = noeuds.size();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return length;
    }

    /**
     * Returns the node at index pos among the matches. An invalid PATH, an out-of-range pos or a
     * non-Element node shows Erreur 29 and returns null.
     */
    public Element GetTupleList(Element racine, String PATH, int pos) {
        XPath xpa = null;
        Element element = null;
        try {
            try {
                xpa = XPath.newInstance(PATH);
            } catch (JDOMException e) {
                e.printStackTrace();
                e.getMessage();
            }

            try {
                element = (Element) xpa.selectNodes(racine).get(pos);
            } catch (JDOMException e) {
                e.printStackTrace();
                e.getMessage();
            }
        } catch (Exception e) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Erreur 29: GetTupleList()");
            builder.setMessage(e.getMessage());
            builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
            if (!isAnyDialogShowing) {
                isAnyDialogShowing = true;
                Const.initPools();
                builder.show();
            }
            element = null;
        }
        return element;
    }

    /**
     * Returns the text of the first node PATH selects. If nothing matches, the null node throws,
     * which shows Erreur 29 and returns null.
     */
    public String GetTupleType(Element racine, String PATH) {
        try {

            XPath xpa = null;
            Element monNoeud = null;
            try {
                xpa = XPath.newInstance(PATH);
            } catch (JDOMException e) {
                e.printStackTrace();
                e.getMessage();
            }
            try {
                monNoeud = (Element) xpa.selectSingleNode(racine);
            } catch (org.jdom.JDOMException e) {
                e.printStackTrace();
                e.getMessage();
            }
            return monNoeud.getValue();
        } catch (Exception e) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Erreur 29: GetTupleType()");
            builder.setMessage(e.getMessage());
            builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
            if (!isAnyDialogShowing) {
                isAnyDialogShowing = true;
                Const.initPools();
                builder.show();
            }
            return null;
        }
    }

    private boolean stopReseauTest = true;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                Log.v(TAG, "KEYCODE_BACK");
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_HOME) {
                Log.v(TAG, "KEYCODE_HOME");
                stopReseauTest = true;
                return true;
            }

            return super.onKeyDown(keyCode, event);
        } catch (Exception e) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Erreur 30: onKeyDown()");
            builder.setMessage(e.getMessage());
            builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
            if (!isAnyDialogShowing) {
                isAnyDialogShowing = true;
                Const.initPools();
                builder.show();
            }
            return true;
        }
    }

    /**
     * super is not called, so Back does not finish this screen.
     */
    @Override
    public void onBackPressed() {
        Log.v(TAG, "btn onBackPressed");
        stopReseauTest = true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean ret = true;
        Log.v(TAG, "btn onKeyUp");
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            Log.v(TAG, "btn KEYCODE_BACK");
            stopReseauTest = true;

        } else {
            ret = super.onKeyUp(keyCode, event);
        }
        return ret;
    }


    public static long t0 = -1;
    EditText ip, port;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        readBadge = false;


        try {
            this.isOnlineAndShowMessage();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // t0 is static and set only once, so later onCreate calls log the time since the first
            // creation, not since this one.
            if (t0 < 0) {
                t0 = System.currentTimeMillis();
            } else {
                Log.i(TAG, "Debut EcranPrincipale onCreate en:" + (System.currentTimeMillis() - t0) + "ms");
            }
            // This reads through the context kept from a previous screen; Const.currentContext is
            // set to this activity only further down.
            SharedPreferences settings = Const.currentContext.getSharedPreferences("SENS_AFFICHAGE_CONFIG",
                    MODE_PRIVATE);
            // Defaults to true, meaning portrait, when the preference was never written.
            boolean SENS_AFFICHAGE = settings.getBoolean("SENS_AFFICHAGE", true);

            if (SENS_AFFICHAGE) {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                this.setContentView(R.layout.ecranprincipale);

            } else {

                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                this.setContentView(R.layout.ecranprincipalepaysage);
            }

            Const.currentContext = this;
            super.onCreate(savedInstanceState);

            btnMenuSys = (ImageButton) this.findViewById(R.id.btnMenu);
            btnMenuSys.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    openOptionsMenu();
                }
            });
            tvSSID = (TextView) this.findViewById(R.id.TV_ssid);
            tvSSID.setGravity(Gravity.CENTER);

            getAdresse_IP();

            wifimanager = (WifiManager) this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

            // The dialog is shown and closed at once, leaving myProgress non-null but not showing;
            // Menu_Redemarrer checks isShowing before dismissing it.
            myProgress = ProgressDialog.show(Const.currentContext, "",
                    "", true);
            try {

                myProgress.hide();
                myProgress.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
            showError("Erreur 215", e);
        }

        try {
            // The static help buffer is reset on every creation of this screen.
            AdapterListAide.bufferTouchAide = new LinkedList<>();
        } catch (Exception e) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Erreur 31: R\u00e9cup\u00e9ration SSID point d'acc\u00e9s");
            builder.setMessage(e.getMessage());
            builder.setNegativeButton(R.string.Fermer, cancelShowingCL);
            if (!isAnyDialogShowing) {
                isAnyDialogShowing = true;
                Const.initPools();
                builder.show();
            }
        }
        try {
            roamingReceiver = new RoamingReceiver();

            receive = new receive();
        } catch (Exception e) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Erreur 34: D\u00e9claration de receiver");
            builder.setMessage(e.getMessage());
            builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
            if (!isAnyDialogShowing) {
                isAnyDialogShowing = true;
                Const.initPools();
                builder.show();
            }
        }

        List<String> list_IpPort = new ArrayList<>();
        try {
            DataBaseConfig myData = new DataBaseConfig(this);


            // Appending "000" multiplies by 1000: "30" gives 30000. A stored value above 2147483
            // overflows int, so parseInt throws and Erreur 35 is shown.
            dureeVerrouillage = Integer.parseInt(myData.getDureeVerrouillage() + "000");
            myData.close();

            compteurVerrouillage = dureeVerrouillage;

            Myapp monApp = (Myapp) getApplicationContext();
            // The Ticket intent is kept in the application object, so every instance of this
            // screen reuses the same one.
            if (monApp.getIntent() == null) {
                Log.v(TAG, "getTicket 3524 new Intent(EcranPrincipale.this, Ticket.class) ");
                intent = new Intent(this, Ticket.class);
                monApp.setIntent(intent);
            } else {
                intent = monApp.getIntent();
            }

            list_IpPort = getIPAddress();
        } catch (Exception e) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Erreur 35");
            builder.setMessage(e.getMessage());
            builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
            if (!isAnyDialogShowing) {
                isAnyDialogShowing = true;
                Const.initPools();
                builder.show();
            }
        }

        // "0.0.0.0" as gateway address means demo mode
        if (list_IpPort.get(0).equals("0.0.0.0")) {
            try {
                DEMO = true;

                Log.d(TAG, "AfficheMain 3640");
                AfficheMain();

            } catch (Exception e) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Erreur 36");
                builder.setMessage(e.getMessage());
                builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
                if (!isAnyDialogShowing) {
                    isAnyDialogShowing = true;
                    Const.initPools();
                    builder.show();
                }
            }
        } else {
            String test = null;
            try {

                // Extra "g" carries the document as XML text; when present, it is parsed here
                // instead of being fetched.
                test = getIntent().getStringExtra("g");
            } catch (Exception e) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Erreur 37: getIntent().getStringExtra");
                builder.setMessage(e.getMessage());
                builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
                if (!isAnyDialogShowing) {
                    isAnyDialogShowing = true;
                    Const.initPools();
                    builder.show();
                }
            }

            if (test != null) {
                try {
                    // String.getBytes uses the platform default charset, so the parser reads the
                    // bytes in that encoding.
                    ByteArrayInputStream bis = new ByteArrayInputStream(getIntent().getStringExtra("g").getBytes());
                    SAXBuilder sb = new SAXBuilder();
                    // External entities in the received XML are not resolved
                    sb.setEntityResolver(new EntityResolver() {
                        @Override
                        public InputSource resolveEntity(String publicId, String systemId) {
                            return new InputSource(new StringReader(""));
                        }
                    });
                    docTemp = sb.build(bis);
                } catch (Exception e) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Erreur tempo");
                    builder.setMessage(e.getMessage());
                    builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
                    if (!isAnyDialogShowing) {
                        isAnyDialogShowing = true;
                        Const.initPools();
                        builder.show();
                    }
                }
            }
            // This local shadows the field myProgressDialog; only this local is dismissed by the
            // worker thread.
            final ProgressDialog myProgressDialog = ProgressDialog.show(Const.currentContext, "",
                    getResources().getString(R.string.Chargement), true);
            // A field distinct from Activity.runOnUiThread(Runnable). It is posted through
            // uiThreadCallback, whose Handler was created with this activity on the UI thread, so
            // AfficheMain runs there.
            runOnUiThread = new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "AfficheMain 3700");
                    AfficheMain();
                }
            };
            // Loads the document in the background, then shows the main screen on the UI thread
            Thread thread = new Thread() {
                @Override
                public void run() {

                    try {
                        Looper.prepare();
                        // If parsing extra "g" failed above, docTemp is still null and doc becomes
                        // null.
                        if (getIntent().getStringExtra("g") == null) {
                            Log.d("", "NEVER ENTER HERE 1");
                            DataBaseHelper bdd = new DataBaseHelper(EcranPrincipale.this);
                            String poids = bdd.getPoidsFaible(adresse_ip);
                            bdd.close();
                            Log.d("", "Ecran adresse_ip " + adresse_ip + " getPoidsFaible "
                                    + SimpleServiceController.getPoidsFaible + " var " + poids);
                            doc = Connection_service.getInstance().s1(EcranPrincipale.this,
                                    SimpleServiceController.TimeOut, poids);

                        } else {
                            doc = docTemp;
                        }


                        // The loading dialog is dismissed before AfficheMain is posted.
                        myProgressDialog.dismiss();
                        uiThreadCallback.post(runOnUiThread);
                        // Looper.loop() does not return until this thread's looper is quit, so the
                        // thread stays alive after posting.
                        Looper.loop();
                    } catch (Exception e) {
                        Log.e("Erreur 38", "" + e.getMessage());
                    }
                }
            };
            thread.start();
        }

        ecranPrincipaleContext = this;
        try {
            // android.nfc exists from API 9, hence SDK_INT > 8; devices without NFC hardware skip
            // all tag setup.
            if (Build.VERSION.SDK_INT > 8 && this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC)) {
                mTechLists = new String[][]{new String[]{NfcA.class.getName()}};
                mNFCPendingIntent = PendingIntent.getActivity(this, 0,
                        new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
                IntentFilter filtreNdef = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
                // The array holds the same filter object, so the data type added next also applies
                // to it.
                mNFCFilters = new IntentFilter[]{filtreNdef};
                try {
                    filtreNdef.addDataType("*/*");
                } catch (IntentFilter.MalformedMimeTypeException e) {
                    throw new RuntimeException("fail", e);
                }
                mNFCAdapter = NfcAdapter.getDefaultAdapter(this);
                // Handles the intent that launched this screen, which may itself come from a tag.
                if (getIntent() != null) {
                    resolveIntent(getIntent());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.i(TAG, "Fin EcranPrincipale onCreate en:" + (System.currentTimeMillis() - t0) + "ms");
    }

    /**
     * This info dialog does not touch isAnyDialogShowing, so it appears even while an error dialog
     * is open.
     */
    public void demoBuilder() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Info 3623");
            builder.setMessage("Cette fonctionnalit\u00e9 n'est pas disponible en version DEMO.");
            builder.setNeutralButton(R.string.Fermer, null);
            builder.show();
        } catch (Exception e) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Erreur 40: demoBuilder()");
            builder.setMessage(e.getMessage());
            builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
            if (!isAnyDialogShowing) {
                isAnyDialogShowing = true;
                Const.initPools();
                builder.show();
            }
        }
    }

    public Runnable runOnUiThread;

}
