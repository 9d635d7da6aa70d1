package com.android.ksd.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.android.ksd.R;
import com.android.ksd.service.DataBaseConfig;
import com.android.ksd.service.DataBaseHelper;
import com.android.ksd.tools.AdapterAffichArticleBuilder;
import com.android.ksd.tools.AffichArticleAdapterListener;
import com.android.ksd.tools.ComptesAdapterListener;
import com.android.ksd.tools.Const;
import java.util.List;

@SuppressWarnings(value = {"deprecation", "unused"})
public class EcranPrincipale extends Activity implements View.OnClickListener, ComptesAdapterListener, AffichArticleAdapterListener {

    // #### variables globales
    String TAG = "EcranPrincipale";

    // Shared by every instance: only one error or info dialog is shown at a time. Each show site
    // checks and sets it first, and only cancelShowingCL clears it, so a dialog closed some other
    // way keeps further alerts hidden.
    public static boolean isAnyDialogShowing = false;
    // Close handler for those alerts. It reopens the gate for the next dialog and calls
    // Const.initPools() again, as is done just before each show.
    DialogInterface.OnClickListener cancelShowingCL = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {

            isAnyDialogShowing = false;
            Const.initPools();
        }
    };
    public Runnable runOnUiThread;
    // Row picked in the network list. Index 0 is passed to updateSSID and deleteSSID, and index 1
    // is used as the SSID. Null means nothing is selected yet.
    public List<String> listChoisi = null;
    public WifiManager mWifiManager = null;
    public String SSID = "";
    private String networkSSID;

    // Shows the saved networks from DataBaseConfig in a list. gestionChoisi is both the negative
    // button label and the action it runs (Modifier, Supprimer or Se_connecter), so it must equal
    // one of those string resources. afficherRevenir adds a button that goes back to
    // afficheConfigModel.
    public void afficheGestionModel(final String gestionChoisi, boolean afficherRevenir) {
        try {
            LayoutInflater inflater2 = LayoutInflater
                    .from(EcranPrincipale.this);
            final View v = inflater2.inflate(R.layout.listbuilder, null);
            ListView listebuilder = (ListView) v.findViewById(R.id.LV_listebuilder);

            Button b2 = (Button) v.findViewById(R.id.Button_SelectFamille);
            // The family-selection button of the shared listbuilder layout has no use here.
            b2.setVisibility(View.GONE);

            final DataBaseHelper bdd = new DataBaseHelper(EcranPrincipale.this);
            final DataBaseConfig myData = new DataBaseConfig(EcranPrincipale.this);
            // This list is read only for logging. The adapter below calls getListeWifi() again.
            List<List<String>> myListeWifi = myData.getListeWifi();
            for (List<String> strL : myListeWifi) {
                for (String str : strL) {
                    Log.v(TAG, str);
                }
            }
            AdapterAffichArticleBuilder adapter = new AdapterAffichArticleBuilder(
                    EcranPrincipale.this, myData.getListeWifi(), "ListBuilder", null, bdd);
            bdd.close();
            myData.close();
            adapter.addListBuilderListener(EcranPrincipale.this);
            listebuilder.setAdapter(adapter);

            AlertDialog.Builder builder = new AlertDialog.Builder(EcranPrincipale.this);
            builder.setTitle(R.string.Choisir_le_reseau);
            builder.setView(v);
            builder.setNeutralButton(R.string.Fermer, null);

            if (afficherRevenir == true)
                builder.setPositiveButton(R.string.Revenir, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        afficheConfigModel(getResources().getString(
                                R.string.Gestion_du_reseau));
                    }
                });

            // Every action compares SSIDs with double quotes removed, because WifiConfiguration
            // and WifiInfo wrap SSIDs in quotes and the stored values may or may not have them.
            builder.setNegativeButton(gestionChoisi, new DialogInterface.OnClickListener() {

                @SuppressWarnings({"static-access", "unused"})
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {

                    // gestionChoisi
                    if (listChoisi != null) {
                        if (gestionChoisi.equals(getResources().getString(
                                R.string.Modifier))) { // MODIFIER
                            // Opens the editor titled with the bare SSID, keyed by index 0 of the
                            // selection.
                            updateSSID(
                                    getResources().getString(
                                            R.string.Modifier_le_reseau)
                                            + " "
                                            + listChoisi.get(1)
                                            .replaceAll("\"", ""),
                                    listChoisi.get(0));

                        } // FIN MODIFIER
                        else if (gestionChoisi.equals(getResources().getString(
                                R.string.Supprimer))) { // SUPPRIMER

                            // ------------------------
                            DataBaseConfig myDataConf = new DataBaseConfig(
                                    EcranPrincipale.this);
                            // Deletes by the pair (index 0, index 1) with quotes removed, then
                            // reopens the management screen so the list is rebuilt without the
                            // row.
                            myDataConf.deleteSSID(listChoisi.get(0).replaceAll("\"", ""),
                                    listChoisi.get(1).replaceAll("\"", ""));
                            myDataConf.close();
                            // ------------------------

                            afficheConfigModel(getResources().getString(
                                    R.string.Gestion_du_reseau));
                        } // FIN SUPPRIMER
                        else if (gestionChoisi.equals(getResources().getString(
                                R.string.Se_connecter))) {

                            // If the chosen SSID is already the current connection, nothing is
                            // done and no progress dialog or receiver is set up.
                            if (listChoisi
                                    .get(1)
                                    .replaceAll("\"", "")
                                    .equals(wifimanager.getConnectionInfo()
                                            .getSSID()
                                            .replaceAll("\"", ""))) {
                                // pas de basculement puisque déjà connecté
                            } else {
                                // --------------------------------------------
                                myProgress = ProgressDialog.show(
                                        EcranPrincipale.this,
                                        "",
                                        getResources().getString(R.string.Basculement_vers)
                                                + " : "
                                                + listChoisi.get(1).replaceAll("\"", ""), true);
                                if (myProgress != null) {
                                    try {
                                        // The user can dismiss the switching dialog, because
                                        // closing it depends on receiverConne and may never happen
                                        // otherwise.
                                        myProgress.setCancelable(true);
                                        myProgress.setCanceledOnTouchOutside(true);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                receiverConne = new ReceiverConnect();
                                boolean detecte = false;

                                Log.d(TAG,
                                        "2204  registerReceiver   receiverConne");

                                // One receiver gets scan results, connectivity changes and
                                // supplicant connection changes, and follows the switch after
                                // enableNetwork.
                                registerReceiver(receiverConne,
                                        new IntentFilter(
                                                WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
                                registerReceiver(receiverConne,
                                        new IntentFilter(
                                                ConnectivityManager.CONNECTIVITY_ACTION));
                                registerReceiver(receiverConne,
                                        new IntentFilter(
                                                WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION));

                                List<WifiConfiguration> configurations = wifimanager
                                        .getConfiguredNetworks();
                                List<ScanResult> listeReseauDecete = wifimanager
                                        .getScanResults();
                                // A network is only tried if it is both saved on the device and
                                // present in the latest scan. A saved but unseen network, or a
                                // seen but unsaved one, ends in the out-of-range message below.
                                for (ScanResult scanResult : listeReseauDecete) {
                                    for (WifiConfiguration config : configurations) {
                                        if (config.SSID
                                                .replaceAll("\"", "")
                                                .equals(listChoisi.get(1)
                                                        .replaceAll("\"", ""))) {
                                            if (scanResult.SSID.replaceAll("\"",
                                                    "").equals(
                                                    ""
                                                            + listChoisi
                                                            .get(1)
                                                            .replaceAll(
                                                                    "\"",
                                                                    ""))) {
                                                detecte = true;

                                                try {
                                                    int idnetwork = config.networkId;
                                                    // With the second argument true, enableNetwork also
                                                    // disables the other saved networks, which forces
                                                    // the switch to this one.
                                                    wifimanager
                                                            .enableNetwork(idnetwork,
                                                                    true);
                                                    // Leaves onClick on the first match. The progress
                                                    // dialog and receiver stay for the broadcasts, and
                                                    // listChoisi is not reset on this path.
                                                    return;
                                                } catch (Exception e) {
                                                    AlertDialog.Builder builder = new AlertDialog.Builder(
                                                            EcranPrincipale.this);
                                                    builder.setTitle("Erreur 234");
                                                    builder.setMessage(e
                                                            .getMessage());
                                                    builder.setPositiveButton(
                                                            R.string.Fermer,
                                                            cancelShowingCL);
                                                    // The error dialog appears only if no other alert is
                                                    // already open. Otherwise it is silently dropped.
                                                    if (!isAnyDialogShowing) {
                                                        isAnyDialogShowing = true;
                                                        Const.initPools();
                                                        builder.show();
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } // fin pour

                                // No match was found, so the progress dialog is closed here
                                // because no broadcast will close it.
                                if (detecte == false) {
                                    try {
                                        if (myProgress.isShowing()) {
                                            try {
                                                myProgress.hide();
                                                myProgress.dismiss();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            Log.v(TAG,
                                                    " Basculement   Somethong Wrong line 1961    =");
                                        }

                                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                                EcranPrincipale.this);
                                        builder.setTitle("Info 236");
                                        // NIMPORTEQUOI is a placeholder in the string resource. It
                                        // is replaced with the SSID as stored, quotes included.
                                        builder.setMessage(getResources()
                                                .getString(
                                                        R.string.Le_reseau_sans_fil_NIMPORTEQUOI_est_actuellement_hors_porte_ou_l_appareil_ne_s_est_jamais_connecte_dessus)
                                                .replace(
                                                        "NIMPORTEQUOI",
                                                        listChoisi.get(1)));
                                        builder.setPositiveButton(
                                                R.string.Fermer,
                                                cancelShowingCL);

                                        Log.d(TAG,
                                                "BUILDER befor isAnyDialogShowing= "
                                                        + isAnyDialogShowing);

                                        if (!isAnyDialogShowing) {
                                            isAnyDialogShowing = true;

                                            Log.d(TAG,
                                                    "BUILDER after isAnyDialogShowing= "
                                                            + isAnyDialogShowing);
                                            Const.initPools();
                                            builder.show();
                                        }

                                    } catch (Exception e) {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                                EcranPrincipale.this);
                                        builder.setTitle("Info 235");
                                        builder.setMessage(e.getMessage());
                                        builder.setPositiveButton(
                                                R.string.Fermer,
                                                cancelShowingCL);

                                        Log.d(TAG,
                                                "BUILDER befor isAnyDialogShowing= "
                                                        + isAnyDialogShowing);

                                        if (!isAnyDialogShowing) {
                                            isAnyDialogShowing = true;

                                            Log.d(TAG,
                                                    "BUILDER after isAnyDialogShowing= "
                                                            + isAnyDialogShowing);
                                            Const.initPools();
                                            builder.show();
                                        }

                                    }
                                }
                                // --------------------------------------------

                            }

                        } // FIN CONNECTER
                        // Clears the selection after any action, so the next dialog needs a new
                        // pick.
                        listChoisi = null;
                    } else {
                        Toast.makeText(
                                EcranPrincipale.this,
                                getResources()
                                        .getString(
                                                R.string.Choisir_d_abord_un_element_de_la_liste),
                                Toast.LENGTH_LONG).show();
                        // With nothing selected, the same dialog is shown again, this time with
                        // the back button.
                        afficheGestionModel(gestionChoisi, true);
                    }
                }

            });
            builder.show();

        } catch (Exception e) {
            AlertDialog.Builder builder = new AlertDialog.Builder(EcranPrincipale.this);
            builder.setTitle("Erreur 18: afficheGestionModel()");
            builder.setMessage(e.getMessage());
            builder.setPositiveButton(R.string.Fermer, cancelShowingCL);

            // Any failure while building the dialog ends here, subject to the same one-dialog
            // gate.
            if (!isAnyDialogShowing) {
                isAnyDialogShowing = true;
                Const.initPools();
                builder.show();
            }

        }
    }

    public WifiManager wifimanager;
    public ReceiverConnect receiverConne = null;

    public ProgressDialog myProgress = null;

    // Restarts WiFi. If WiFi is on, it drops the current connection and re-enables the same saved
    // network. If WiFi is off, it only turns WiFi on. mReceiver is registered in both cases, and
    // etatWIFI unregisters it once WiFi is connected.
    public void restartWIFI() {

        try {
            Log.d(TAG, "3193  restartWIFI    ");
            // The progress dialog must be created on the UI thread. It uses Const.currentContext,
            // not this activity.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    myProgress = ProgressDialog.show(Const.currentContext,
                            getResources()
                                    .getString(R.string.Redemarrage_WiFi),
                            getResources()
                                    .getString(R.string.Activation_en_cours), true);
                }
            });

            // ------------------------------------------
            IntentFilter filter = new IntentFilter(
                    "android.net.wifi.WIFI_STATE_CHANGED");
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");

            mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);

            // The current SSID comes from wifimanager, while the reconnect goes through
            // mWifiManager, which is fetched just above.
            if (mWifiManager.isWifiEnabled() == true) { // if the wifi interface
                // is enabled
                networkSSID = wifimanager.getConnectionInfo().getSSID().replaceAll("\"", "");

                if (networkSSID != null) {
                    if (networkSSID.length() > 0) {
                        List<WifiConfiguration> list = mWifiManager
                                .getConfiguredNetworks();
                        // Only the first saved network whose SSID matches is re-enabled. If
                        // nothing matches, no disconnect or reconnect happens.
                        for (WifiConfiguration i : list) {
                            if (i.SSID != null
                                    && i.SSID.replaceAll("\"", "").equals(networkSSID)) {
                                // disconnect from it before re-enabling it
                                mWifiManager
                                        .disconnect();

                                mWifiManager.enableNetwork(i.networkId, true);
                                mWifiManager.reconnect();
                                break;
                            }
                        }
                    } else {
                        // no known network: just stop and re-start the connection
                        Log.w(TAG, "3193 simple restart 1");

                        mWifiManager.disconnect();
                        mWifiManager.reconnect();
                    }
                } else {
                    Log.w(TAG, "3193 simple restart 2");

                    mWifiManager.disconnect();
                    mWifiManager.reconnect();
                }
                registerReceiver(mReceiver, filter);
            } else { // just enable the WiFi interface

                // The receiver is registered before WiFi is enabled so the state change broadcast
                // is not missed.
                registerReceiver(mReceiver, filter);
                mWifiManager.setWifiEnabled(true);

            }

            // ----
        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    // Moves the restart flow along based on the current WiFi state, swapping the progress dialog
    // as it goes. The DISABLING, DISABLED and UNKNOWN branches act only while myProgress is not
    // null.
    public void etatWIFI() {
        try {
            Log.v("TT",
                    "3193 Basculement  mWifiManager.getWifiState() = "
                            + mWifiManager.getWifiState());
            mWifiManager.getConnectionInfo().getSupplicantState();

            switch (mWifiManager.getWifiState()) {
                case WifiManager.WIFI_STATE_DISABLING:
                    if (myProgress != null) {
                        if (myProgress.isShowing()) {
                            try {

                                // hide and dismiss share one try, so a failure here only skips the
                                // dismiss and does not stop the state handling.
                                myProgress.hide();
                                myProgress.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        myProgress = ProgressDialog.show(
                                Const.currentContext,
                                getResources().getString(R.string.Redemarrage_WiFi),
                                getResources().getString(R.string.Desactivation_en_cours),
                                true);
                        try {
                            // Reads the state again at once after the dialog is swapped.
                            etatWIFI();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;

                case WifiManager.WIFI_STATE_DISABLED:
                    if (myProgress != null) {

                        if (myProgress.isShowing()) {

                            try {
                                myProgress.hide();
                                myProgress.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        myProgress = ProgressDialog.show(
                                Const.currentContext,
                                getResources().getString(R.string.Redemarrage_WiFi),
                                getResources().getString(R.string.Activation_en_cours),
                                true);
                        // Once WiFi is disabled, it is turned back on and the state is checked
                        // again right away.
                        mWifiManager.setWifiEnabled(true);
                        try {
                            etatWIFI();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;

                // The enabling progress dialog is closed as soon as the interface starts coming
                // up.
                case WifiManager.WIFI_STATE_ENABLING:
                    if (myProgress != null) {
                        if (myProgress.isShowing()) {

                            try {
                                myProgress.hide();
                                myProgress.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    break;

                case WifiManager.WIFI_STATE_ENABLED:
                    // Only a connected WiFi link ends the cycle. Enabled but not yet connected
                    // leaves the dialog and receiver in place.
                    if (((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))
                            .getNetworkInfo(ConnectivityManager.TYPE_WIFI)
                            .isConnected()) {

                        if (myProgress.isShowing()) {

                            try {
                                myProgress.hide();
                                myProgress.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // mReceiver is no longer needed once WiFi is connected.
                        unregisterReceiver(mReceiver);
                    }
                    break;

                case WifiManager.WIFI_STATE_UNKNOWN:

                    if (myProgress != null) {
                        if (myProgress.isShowing()) {

                            try {
                                myProgress.hide();
                                myProgress.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // From an unknown state WiFi is turned off, so that a later call in the
                        // DISABLED branch turns it back on.
                        mWifiManager.setWifiEnabled(false);
                    }
                    break;

                default:
                    break;
            }
        } catch (Exception e) {
            Log.d("3193 Erreur KSD", "3193 " + e.getMessage());
        }
    }

}
