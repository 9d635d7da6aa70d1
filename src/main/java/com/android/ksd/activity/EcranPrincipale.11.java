package com.android.ksd.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.Editable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.ksd.R;
import com.android.ksd.service.Connection_service;
import com.android.ksd.service.Myapp;
import com.android.ksd.tools.AffichArticleAdapterListener;
import com.android.ksd.tools.ComptesAdapterListener;
import com.android.ksd.tools.Const;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.output.XMLOutputter;
import org.jdom.xpath.XPath;

public class EcranPrincipale extends Activity implements
        View.OnClickListener, ComptesAdapterListener, AffichArticleAdapterListener {
    public Intent intent;
    public Runnable runOnUiThread;
    String TAG = "EcranPrincipale";
    boolean isnbPersDialogShowing = false;

    public static boolean isAnyDialogShowing = false;

    public static String nbre_personne;
    public static long t0 = -1;
    Editable tab_num;
    File filecopy = null;
    public boolean isaffichecompte = false;
    public boolean dev = false;

    public EditText ET_numCptBadge;
    public Button clavier_1, clavier_2, clavier_3, clavier_4, clavier_5,
            clavier_6, clavier_7, clavier_8, clavier_9, clavier_0, clavier_vider;
    public EditText input;

    public void parserXML(File file) {
        try {
            // A large response is a database dump: copy it to the local database file
            if (file.length() > 400000){
                File sdCard  = new File("data/data/com.android.ksd/", "KSD_DB");
                sdCard.deleteOnExit();

                FileInputStream in = new FileInputStream(file);
                FileOutputStream destinationFile = new FileOutputStream(sdCard);

                //copy file to destination
                int nbLecture;
                byte[] buffer = new byte[1048576];

                while((nbLecture = in.read(buffer)) != -1){
                    destinationFile.write(buffer, 0, nbLecture);
                }
                in.close();
                Toast.makeText(this, "La mise à jour de la base de données a été effectuée avec succès", Toast.LENGTH_LONG).show();
                Myapp ob = (Myapp) getApplicationContext();
                ob.setNewDB(true);
                new AlertDialog.Builder(EcranPrincipale.this)
                        .setTitle(R.string.Attention)
                        .setMessage(R.string.La_base_de_donnees_vient_d_etre_mise_a_jour_Souhaitezvous_redemarrer_pour_appliquer_les_changements_ou_continuer_la_commande_)
                        .setPositiveButton(R.string.Redemarrer, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                if (myProgress != null && myProgress.isShowing()) {
                                    try {
                                        myProgress.hide();
                                        myProgress.dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    Log.v(TAG, "  myProgress   Somethong Wrong line 4881    =");
                                }
                                Intent intent = new Intent(EcranPrincipale.this, SimpleServiceController.class);
                                startActivity(intent);
                            }
                        }).setNegativeButton(R.string.Continuer, null).show();
                return;
            }
            fileToLog("parserXML(File file)",file);
        filecopy = file;
        Element racine = GetRacineDocument(file);
        XPath xpa = null;
        List<Element> liste = null;
        try {
            xpa = XPath.newInstance("//tuple/value");
        } catch (JDOMException e) {
            e.printStackTrace();
            e.getMessage();
        }
        try {
            liste = xpa.selectNodes(racine);
        } catch (JDOMException e1) {
            e1.printStackTrace();
            e1.getMessage();
        }
        for (Element elem : liste) {
            List<Element> ListeChildern = elem.getChildren("string");
            String value;
            Element element1 = ListeChildern.get(0);
            value = element1.getChildText("value");
            if (value.equals("SaisieEnteteCompte")) {
                AlertDialog.Builder builderclavier = new AlertDialog.Builder(
                        EcranPrincipale.this);
                builderclavier.setPositiveButton(R.string.Annuler,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                isAnyDialogShowing = false;

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ET_numCptBadge.setText("");
                                    }
                                });
                                Menu_Annuler();
                            }
                        });
                builderclavier.setNegativeButton(R.string.Valider,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                Log.v(TAG, " 4289");
                                EnvoiToucheASCII("0", "9999", "0", "0", ""
                                        + input.getText().toString(), "", "");
                            }
                        });
                builderclavier.setMessage(R.string.entrer_le_nombre_des_personnes);
                final AlertDialog builder4 = builderclavier.create();
                builder4.setTitle("La table: " + tab_num);
                LayoutInflater li = LayoutInflater.from(EcranPrincipale.this);
                View v = li.inflate(R.layout.clavier, null);
                builder4.setView(v);
                clavier_1 = (Button) v.findViewById(R.id.clavier_1);
                clavier_2 = (Button) v.findViewById(R.id.clavier_2);
                clavier_3 = (Button) v.findViewById(R.id.clavier_3);
                clavier_4 = (Button) v.findViewById(R.id.clavier_4);
                clavier_5 = (Button) v.findViewById(R.id.clavier_5);
                clavier_6 = (Button) v.findViewById(R.id.clavier_6);
                clavier_7 = (Button) v.findViewById(R.id.clavier_7);
                clavier_8 = (Button) v.findViewById(R.id.clavier_8);
                clavier_9 = (Button) v.findViewById(R.id.clavier_9);
                clavier_0 = (Button) v.findViewById(R.id.clavier_0);
                clavier_vider = (Button) v.findViewById(R.id.clavier_vider);
                input = (EditText) v.findViewById(R.id.input);
                Const.disableSoftInputFromAppearing(input);
                clavier_1.setOnClickListener(EcranPrincipale.this);
                clavier_2.setOnClickListener(EcranPrincipale.this);
                clavier_3.setOnClickListener(EcranPrincipale.this);
                clavier_4.setOnClickListener(EcranPrincipale.this);
                clavier_5.setOnClickListener(EcranPrincipale.this);
                clavier_6.setOnClickListener(EcranPrincipale.this);
                clavier_7.setOnClickListener(EcranPrincipale.this);
                clavier_8.setOnClickListener(EcranPrincipale.this);
                clavier_9.setOnClickListener(EcranPrincipale.this);
                clavier_0.setOnClickListener(EcranPrincipale.this);
                clavier_vider.setOnClickListener(EcranPrincipale.this);
                builder4.getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                builder4.show();
            }
            else if (value.equals("Info")) {
                Element element11 = ListeChildern.get(1);
                AlertDialog.Builder builder1 = new AlertDialog.Builder(
                        EcranPrincipale.this);
                builder1.setTitle("Info 4714");
                builder1.setMessage(element11.getChildText("value"));
                builder1.setNeutralButton(R.string.Fermer,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                ET_numCptBadge.setText("");
                            }
                        });
                builder1.show();
                return;
            }
        }
    } catch (Exception e) {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(EcranPrincipale.this);
        builder1.setTitle("Erreur 53: parserXML(File file)");
        builder1.setMessage(e.getMessage());
        builder1.setPositiveButton(R.string.Fermer, cancelShowingCL);
        if (!isAnyDialogShowing) {
            isAnyDialogShowing = true;
            Const.initPools();
            builder1.show();
        }
    }
    }


        DialogInterface.OnClickListener cancelShowingCL = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                isAnyDialogShowing = false;
                Const.initPools();
            }
        };

    public ProgressDialog myProgress = null;

    boolean isInfo = false;

    public String docToLog(final String titre, final Document document){
        try {
            String resultatXml;
            if (document != null) {
                XMLOutputter outputter = new XMLOutputter();
                resultatXml = outputter.outputString(document);
                Log.i(TAG,"EcranPrincipale docToLog titre:"+titre+" Document:"+resultatXml);
                return "" + resultatXml;
            } else {
                Log.e(TAG,"Le document est null");
                return "Le document est null";
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Erreur docToLog "+e.getMessage());
            AlertDialog.Builder builder = new AlertDialog.Builder(EcranPrincipale.this);
            builder.setTitle("Erreur docToLog");
            builder.setMessage(e.getMessage());
            builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
            if (!isAnyDialogShowing) {
                isAnyDialogShowing = true;
                Const.initPools();
                builder.show();
            }
            return "-1";
        }
    }

    public void parserXML(final Document document) {
        try {
            docToLog("parserXML(final Document document)",document);
            Element racine = document.getRootElement();
            XPath xpa = null;
            List<Element> liste = null;
            try {
                xpa = XPath.newInstance("//tuple/value");
            } catch (JDOMException e) {
                e.printStackTrace();
                e.getMessage();
            }
            try {
                liste = xpa.selectNodes(racine);
            } catch (JDOMException e1) {
                e1.printStackTrace();
                e1.getMessage();
            }
            for (Element elem : liste) {
                List<Element> ListeChildern = elem.getChildren("string");
                String value;
                Element element1 = ListeChildern.get(0);
                value = element1.getChildText("value");
                Log.v(TAG, "Parsing document : value= " + value);
                if (value.equals("SaisieEnteteCompte")) {
                    final AlertDialog.Builder builderclavier = new AlertDialog.Builder(
                            EcranPrincipale.this);
                    builderclavier.setNeutralButton(R.string.Annuler,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    isAnyDialogShowing = false;
                                    isnbPersDialogShowing = false;
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ET_numCptBadge.setText("");
                                        }
                                    });
                                    Menu_Annuler();
                                }
                            });
                    builderclavier.setNegativeButton(R.string.Valider,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    Log.v(TAG, "Negative button click");
                                    isAnyDialogShowing = false;
                                    isnbPersDialogShowing = false;
                                    if (!dev && !((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))
                                            .getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()) {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                                EcranPrincipale.this);
                                        builder.setTitle("Info 333");
                                        builder.setMessage(R.string.Vous_n_etes_pas_connecte_au_reseau_sans_fil);
                                        builder.setPositiveButton(R.string.Fermer,
                                                cancelShowingCL);
                                        if (!isAnyDialogShowing) {
                                            isAnyDialogShowing = true;
                                            Const.initPools();
                                            builder.show();
                                        }
                                    } else {
                                        nbre_personne = ""
                                                + input.getText().toString();
                                        Myapp Object = (Myapp) getApplicationContext();
                                        Object.setDoc(document);
                                        Bundle extras = new Bundle();
                                        extras.putString("g", "ok");
                                        intent.putExtras(extras);
                                        arreterWifiLock();
                                        Log.d(TAG, "startactivity 2");
                                        t0 = System.currentTimeMillis();

                                        Myapp ob = (Myapp) getApplicationContext();
                                        if (ob.isNewDB()) {
                                            Log.d(TAG, "isNewDB true");
                                            ob.setNewDB(false);
                                            Ticket tic = ob.getTicket();
                                            if(tic != null){
                                                Log.d(TAG, "tic != null");
                                                tic.finish();
                                            }
                                            else{
                                                Log.d(TAG, "tic == null");
                                            }
                                        }

                                        if (myProgress != null
                                                && myProgress.isShowing()) {
                                            try {
                                                myProgress.hide();
                                                myProgress.dismiss();

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                        } else {
                                            Log.v(TAG,
                                                    "  myProgress   Somethong Wrong line 5221    =");
                                        }
                                        startActivity(intent);
                                        finish();
                                    }
                                }
                            });
                    builderclavier.setMessage(R.string.entrer_le_nombre_des_personnes);
                    final AlertDialog builder4 = builderclavier.create();
                    builder4.setTitle("La table: " + tab_num);
                    LayoutInflater li = LayoutInflater.from(EcranPrincipale.this);
                    View v2 = li.inflate(R.layout.clavier, null);
                    builder4.setView(v2);
                    clavier_1 = (Button) v2.findViewById(R.id.clavier_1);
                    clavier_2 = (Button) v2.findViewById(R.id.clavier_2);
                    clavier_3 = (Button) v2.findViewById(R.id.clavier_3);
                    clavier_4 = (Button) v2.findViewById(R.id.clavier_4);
                    clavier_5 = (Button) v2.findViewById(R.id.clavier_5);
                    clavier_6 = (Button) v2.findViewById(R.id.clavier_6);
                    clavier_7 = (Button) v2.findViewById(R.id.clavier_7);
                    clavier_8 = (Button) v2.findViewById(R.id.clavier_8);
                    clavier_9 = (Button) v2.findViewById(R.id.clavier_9);
                    clavier_0 = (Button) v2.findViewById(R.id.clavier_0);
                    clavier_vider = (Button) v2.findViewById(R.id.clavier_vider);
                    input = (EditText) v2.findViewById(R.id.input);
                    Const.disableSoftInputFromAppearing(input);
                    clavier_1.setOnClickListener(EcranPrincipale.this);
                    clavier_2.setOnClickListener(EcranPrincipale.this);
                    clavier_3.setOnClickListener(EcranPrincipale.this);
                    clavier_4.setOnClickListener(EcranPrincipale.this);
                    clavier_5.setOnClickListener(EcranPrincipale.this);
                    clavier_6.setOnClickListener(EcranPrincipale.this);
                    clavier_7.setOnClickListener(EcranPrincipale.this);
                    clavier_8.setOnClickListener(EcranPrincipale.this);
                    clavier_9.setOnClickListener(EcranPrincipale.this);
                    clavier_0.setOnClickListener(EcranPrincipale.this);
                    clavier_vider.setOnClickListener(EcranPrincipale.this);
                    isnbPersDialogShowing = true;
                    builder4.getWindow()
                            .setSoftInputMode(
                                    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                    builder4.show();
                } else if (value.equals("Info")) {
                    isInfo = true;
                    Element element11 = ListeChildern.get(1);
                    if (Connection_service.getInstance().isIPModified()) {
                        Connection_service.getInstance().refreshIPAddress();
                    } else {
                        AlertDialog.Builder builder1 = new AlertDialog.Builder(
                                EcranPrincipale.this);
                        builder1.setTitle("Info 4929");
                        builder1.setMessage(element11.getChildText("value"));
                        builder1.setNeutralButton(R.string.Fermer,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {
                                        ET_numCptBadge.setText("");
                                        isInfo = false;
                                    }
                                });
                        builder1.show();
                    }
                    break;
                } else if (!isaffichecompte) {
                    Log.i(TAG, "!isaffichecompte");
                    Myapp Object = (Myapp) getApplicationContext();
                    Object.setDoc(document);
                    Bundle extras = new Bundle();
                    extras.putString("g", "ok");
                    intent.putExtras(extras);
                }
            }
            if (!dev && !((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()) {
                AlertDialog.Builder builder1 = new AlertDialog.Builder(
                        EcranPrincipale.this);
                builder1.setTitle("Info 332");
                builder1.setMessage(R.string.Vous_n_etes_pas_connecte_au_reseau_sans_fil);
                builder1.setPositiveButton(R.string.Fermer, cancelShowingCL);
                if (!isAnyDialogShowing) {
                    isAnyDialogShowing = true;
                    Const.initPools();
                    builder1.show();
                }
            } else if (!isnbPersDialogShowing && !isInfo) {
                arreterWifiLock();
                Log.i(TAG, "isaffichecompte 5168");
                Myapp Object = (Myapp) getApplicationContext();
                Object.setDoc(document);
                Bundle extras = new Bundle();
                extras.putString("g", "ok");
                intent.putExtras(extras);
                Myapp ob = (Myapp) getApplicationContext();
                if (ob.isNewDB()) {
                    Log.d(TAG, "isNewDB true");
                    ob.setNewDB(false);
                    Ticket tic = ob.getTicket();
                    if(tic != null){
                        Log.d(TAG, "tic != null");
                        tic.finish();
                    }
                    else{
                        Log.d(TAG, "tic == null");
                    }

                }
                Log.d(TAG, "startactivity 3");
                t0 = System.currentTimeMillis();
                if (myProgress != null && myProgress.isShowing()) {
                    try {
                        myProgress.hide();
                        myProgress.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.v(TAG, "  myProgress   Somethong Wrong line 5347    =");
                }
                startActivity(intent);
                finish();
                Log.e(TAG, "EcranPrincipale finished");
            }
            Log.e(TAG, "at ligne 5207:");
        } catch (Exception e) {
            e.printStackTrace();

            Log.e(TAG,"erreur Info 73:"+e.getMessage());

            if (((Myapp) getApplicationContext()).isNewDB()) {
                Log.e(TAG,"erreur Info 730:"+e.getMessage());
                AlertDialog.Builder builder1 = new AlertDialog.Builder(EcranPrincipale.this);
                builder1.setTitle("Info 5031");
                builder1.setMessage(R.string.Une_nouvelle_base_de_donnees_a_ete_telechargee_souhaitezvous_continuer_la_prise_de_commande_ou_redemarrer_pour_appliquer_les_modifications_);
                builder1.setPositiveButton(R.string.Continuer, cancelShowingCL);
                builder1.setNegativeButton(R.string.Redemarrer,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                isAnyDialogShowing = false;
                                if (myProgress != null && myProgress.isShowing()) {
                                    try {
                                        myProgress.hide();
                                        myProgress.dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    Log.v(TAG, "  myProgress   Somethong Wrong line 5390    =");
                                }
                                Intent intent = new Intent(EcranPrincipale.this,SimpleServiceController.class);
                                startActivity(intent);
                            }
                        });
                if (!isAnyDialogShowing) {
                    isAnyDialogShowing = true;
                    Const.initPools();
                    builder1.show();
                }
            } else if (document == null) {
                AlertDialog.Builder builder1 = new AlertDialog.Builder(
                        EcranPrincipale.this);
                builder1.setTitle("ERREUR 731: ");
                        builder1.setMessage(R.string.Wifi_hors_de_portee);
                builder1.setPositiveButton(R.string.Fermer, cancelShowingCL);
                if (!isAnyDialogShowing) {
                    isAnyDialogShowing = true;
                    Const.initPools();
                    builder1.show();
                }
            } else if (!((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected() &&
                    !((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))
                            .getNetworkInfo(ConnectivityManager.TYPE_WIFI).isRoaming()) {
                AlertDialog.Builder builder1 = new AlertDialog.Builder(
                        EcranPrincipale.this);
                builder1.setTitle("ERREUR 54");
                builder1.setMessage(R.string.Caisse_injoignable);
                builder1.setPositiveButton(R.string.Fermer, cancelShowingCL);
                if (!isAnyDialogShowing) {
                    isAnyDialogShowing = true;
                    Const.initPools();
                    builder1.show();
                }

            } else {
                AlertDialog.Builder builder1 = new AlertDialog.Builder(
                        EcranPrincipale.this);
                builder1.setTitle("ERREUR 732");
                builder1.setMessage(R.string.Connexion_sans_fil_deconnectee);
                builder1.setPositiveButton(R.string.Fermer, cancelShowingCL);
                if (!isAnyDialogShowing) {
                    isAnyDialogShowing = true;
                    Const.initPools();
                    builder1.show();
                }
            }
        }
    }

}
