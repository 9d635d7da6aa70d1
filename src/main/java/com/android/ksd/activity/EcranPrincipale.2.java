package com.android.ksd.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.android.ksd.R;
import com.android.ksd.service.DataBaseHelper;
import com.android.ksd.tools.AdapterAffichArticleBuilder;
import com.android.ksd.tools.AffichArticleAdapterListener;
import com.android.ksd.tools.ComptesAdapterListener;
import com.android.ksd.tools.Const;
import java.util.ArrayList;
import java.util.List;

// Dialogs that list programmation models, keyboards and keyboard entries, and the buttons that act on them.
public class EcranPrincipale extends Activity implements View.OnClickListener, ComptesAdapterListener,
        AffichArticleAdapterListener
{
    /**
     * Shared by every instance because it is static. While it is true, the error and notice
     * dialogs below are not shown at all, so a message raised during another dialog is dropped.
     * Only cancelShowingCL clears it.
     */
    public static boolean isAnyDialogShowing = false;

    /**
     * Close handler for those dialogs. It clears the flag and calls Const.initPools() again,
     * matching the call made when the dialog was shown.
     */
    DialogInterface.OnClickListener cancelShowingCL = new DialogInterface.OnClickListener()
    {
        public void onClick(DialogInterface dialog, int which)
        {
            isAnyDialogShowing = false;
            Const.initPools();
        }
    };
    /**
     * alert0 is the list dialog on screen. alertSauv is the one it replaced, and it is the only
     * way back. Each new list dialog overwrites alertSauv, so "abandonner" and "Revenir" go back
     * one step only.
     */
    public AlertDialog alert0 = null;
    public AlertDialog alertSauv = null;
    /**
     * A selected entry. Index 0 is used as the record id (parsed as an int for families) and index
     * 1 as its label. Keyboard keys also read index 2.
     */
    public List<String> listChoisi = null;
    /**
     * Compared with the model names passed to the adapters ("Articles", "Familles", "clavier",
     * ...) to decide what the buttons act on.
     */
    public String modelProg = null;

    /**
     * Dispatches on the exact menu label, and an unknown label does nothing. A null label throws,
     * and the catch shows "Erreur 6".
     */
    public void afficheProgsModel(String progsModelChoisi)
    {
        try
        {
            if (progsModelChoisi.equals("Articles"))
                afficheProgrammation(null, null, "Articles");
            else
            if (progsModelChoisi.equals("Sous-familles"))
                afficheProgrammation(null, null, "Sous-familles");
            else
            if (progsModelChoisi.equals("Familles"))
                afficheProgrammation(null, null, "Familles");
            else
            if (progsModelChoisi.equals("Groupes"))
                afficheProgrammation(null, null, "Groupes");
            else
            if (progsModelChoisi.equals("Classes"))
                afficheProgrammation(null, null, "Classes");
            else
            if (progsModelChoisi.equals("Vendeurs"))
            {
                // Placeholder notice. It follows the same single-dialog rule as the error dialogs.
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("Vendeurs");
				builder.setMessage("En cours de développement");
				builder.setPositiveButton(R.string.Fermer, cancelShowingCL);

            	if (!isAnyDialogShowing)
                {
                    isAnyDialogShowing = true;
                    Const.initPools();
                    builder.show();
                }
            }
            else
            if (progsModelChoisi.equals("Réglements"))
            {
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Réglements");
                builder.setMessage("En cours de développement");
                builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
            	
                if (!isAnyDialogShowing)
                {
                    isAnyDialogShowing = true;
                    Const.initPools();
                    builder.show();
                }
            }
            else
            if (progsModelChoisi.equals("Taxes"))
            {
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Taxes");
                builder.setMessage("En cours de développement");
                builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
            	
                if (!isAnyDialogShowing)
                {
                    isAnyDialogShowing = true;
                    Const.initPools();
                    builder.show();
                }
            }
            else
            if (progsModelChoisi.equals("Claviers Tablettes"))
                afficheClaviers();
            else
            if (progsModelChoisi.equals("Tablettes"))
                afficheProgrammation(null, null, "Tablettes");
            else
            if (progsModelChoisi.equals("Rechargement Tablettes"))
            {
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Rechargement Tablettes");
                builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
            	
                if (!isAnyDialogShowing)
                {
                    isAnyDialogShowing = true;
                    Const.initPools();
                    builder.show();
                }
            }
        }
        catch (Exception e)
        {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Erreur 6: afficheProgsModel()");
            builder.setMessage(e.getMessage());
            builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
        	
            if (!isAnyDialogShowing)
            {
                isAnyDialogShowing = true;
                Const.initPools();
                builder.show();
            }
        }
    }

    /**
     * listeFamilles and Titre are read only for "Articles". Called with a null list, "Articles"
     * falls to the last branch and shows an empty list with the family button visible. Choosing a
     * family comes back here with that family's articles.
     */
    public void afficheProgrammation(List<List<String>> listeFamilles, String Titre, final String progsModel)
    {
        try
        {
            // Hide the current list and keep it as alertSauv before building the next one, so the
            // back buttons can restore it.
            if (alert0 != null)
            {
                alertSauv = alert0;
                alert0.cancel();
                alert0 = null;
            }

            final AlertDialog.Builder alert = new AlertDialog.Builder(this);
            LayoutInflater li = LayoutInflater.from(this);
            View v = li.inflate(R.layout.listbuilder, null);
            ListView listebuilder = (ListView) v.findViewById(R.id.LV_listebuilder);
            Button boutonSelecFamille = (Button) v.findViewById(R.id.Button_SelectFamille);
            boutonSelecFamille.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    // Clear any selection from the previous dialog so "Choisir" only acts on a
                    // family picked in this picker.
                    listChoisi = null;
                    modelProg = null;

                    // The picker replaces the dialog that owns the button, so that dialog becomes
                    // alertSauv and "Revenir" returns to it.
                    if (alert0 != null)
                    {
                        alertSauv = alert0;
                        alert0.cancel();
                        alert0 = null;
                    }

                    List<List<String>> listeFamille = new ArrayList<>();
                    DataBaseHelper bdd = new DataBaseHelper(EcranPrincipale.this);
                    listeFamille = bdd.getFamilles();
                    bdd.close();

                    final AlertDialog.Builder alert = new AlertDialog.Builder(EcranPrincipale.this);
                    alert.setTitle("Choisir une famille");
                    View v0 = LayoutInflater.from(EcranPrincipale.this).inflate(R.layout.listbuilder, null);
                    ListView listebuilder = (ListView) v0.findViewById(R.id.LV_listebuilder);
                    Button boutonSelecFamille = (Button) v0.findViewById(R.id.Button_SelectFamille);
                    boutonSelecFamille.setVisibility(View.GONE);

                    // When getFamilles() returns null, the picker is shown with no adapter and an
                    // empty list.
                    if (listeFamille != null)
                    {
                        DataBaseHelper bdd1 = new DataBaseHelper(EcranPrincipale.this);
                        AdapterAffichArticleBuilder adapter = new AdapterAffichArticleBuilder(EcranPrincipale.this,
                                listeFamille, "ListBuilder", progsModel, bdd1);
                        bdd1.close();
                        adapter.addListBuilderListener(EcranPrincipale.this);
                        listebuilder.setAdapter(adapter);
                    }
                    alert.setView(v0);

                    alert.setPositiveButton(R.string.Revenir, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            // This runs when the button is pressed, after the enclosing try has
                            // finished, so an exception here is not turned into an error dialog.
                            alert0.cancel();
                            alertSauv.show();
                            alert0 = alertSauv;
                        }
                    });

                    alert.setNegativeButton("Choisir", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            // modelProg stays null until a family has been selected
                            if (modelProg != null && modelProg.equals("Articles"))
                            {
                                List<List<String>> listeFamilles = new ArrayList<>();
                                DataBaseHelper bdd = new DataBaseHelper(EcranPrincipale.this);
                                // Only an "Articles" selection reaches here. Index 0 must be
                                // numeric text, or parseInt throws outside any catch.
                                listeFamilles = bdd.getListArticle(Integer.parseInt("" + listChoisi.get(0)), "famille");
                                bdd.close();

                                // Reopens this method with the articles and the family label as
                                // title. That call cancels the picker and stores it as alertSauv,
                                // so "abandonner" then returns to the picker.
                                afficheProgrammation(listeFamilles, "" + listChoisi.get(1), "Articles");
                            }
                        }
                    });

                    alert0 = alert.create();
                    alert0.show();
                }
            });

            // These models list a whole table at once, so the family filter button is hidden.
            if (progsModel.equals("Sous-familles") || progsModel.equals("Familles") || progsModel.equals("Groupes") ||
                    progsModel.equals("Classes") || progsModel.equals("Tablettes"))
            {
                boutonSelecFamille.setVisibility(View.GONE);
                List<List<String>> listeSFamille = new ArrayList<>();

                // Each model maps to one table, and "Tablettes" reads the "ipod" table.
                String tab = null;
                if (progsModel.equals("Sous-familles"))
                {
                    alert.setTitle("Choisir une sous-famille");
                    tab = "sous_familles";
                }
                else
                if (progsModel.equals("Familles"))
                {
                    alert.setTitle("Choisir une famille");
                    tab = "familles";
                }
                else
                if (progsModel.equals("Groupes"))
                {
                    alert.setTitle("Choisir un groupe");
                    tab = "groupes";
                }
                else
                if (progsModel.equals("Classes"))
                {
                    alert.setTitle("Choisir une classe");
                    tab = "classes";
                }
                else
                if (progsModel.equals("Tablettes"))
                {
                    alert.setTitle("Choisir une tablette");
                    tab = "ipod";
                }
                AdapterAffichArticleBuilder adapter;
                DataBaseHelper bdd = new DataBaseHelper(this);
                listeSFamille = bdd.getListElement(tab);

                // Tablettes use the "AffichListeArticles" display mode, as articles do. The other
                // models use the "ListBuilder" mode.
                if (progsModel.equals("Tablettes"))
                    adapter = new AdapterAffichArticleBuilder(this, listeSFamille, "AffichListeArticles",
                            progsModel, bdd);
                else
                    adapter = new AdapterAffichArticleBuilder(this,listeSFamille, "ListBuilder", progsModel, bdd);

                bdd.close();
                adapter.addListBuilderListener(this);
                listebuilder.setAdapter(adapter);
            }
            else
            if ((listeFamilles != null) && progsModel.equals("Articles"))
            {
                alert.setTitle(Titre + " 1099");

                DataBaseHelper bdd = new DataBaseHelper(this);
                AdapterAffichArticleBuilder adapter = new AdapterAffichArticleBuilder(this, listeFamilles,
                        "AffichListeArticles", progsModel, bdd);
                bdd.close();
                // Articles register the article listener, while the other lists register the
                // list-builder listener.
                adapter.addAffichArticleListener(this);
                listebuilder.setAdapter(adapter);
            }
            else
            {
                // Reached by "Articles" without a list and by any model not named above. The list
                // stays empty.
                alert.setTitle("Titre famille");
            }

            alert.setView(v);

            // Tablettes are matched on progsModel, and the other kinds on modelProg as set by the
            // selection. Exceptions raised here, including a missing selection, are shown by the
            // catch below.
            alert.setNegativeButton(R.string.Modifier, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    try
                    {
                        // Tablettes pass index 1 then index 0, the same order as articles.
                        if (progsModel.equals("Tablettes"))
                            modifierTablette(listChoisi.get(1), listChoisi.get(0), getResources().getString(R.string.Modifier));
                        else
                        if ((listChoisi != null) && modelProg.equals("Articles"))
                            modifierArticle(listChoisi.get(1), listChoisi.get(0), getResources().getString(R.string.Modifier));
                        else
                        if (modelProg.equals("Sous-familles"))
                            modifierGroupes(listChoisi.get(1) + "", "sous_familles", listChoisi.get(0) + "", getResources().getString(R.string.Modifier));
                        else
                        if (modelProg.equals("Familles"))
                            modifierGroupes(listChoisi.get(1) + "", "familles", listChoisi.get(0) + "", getResources().getString(R.string.Modifier));
                        else
                        if (modelProg.equals("Groupes"))
                            modifierGroupes(listChoisi.get(1) + "", "groupes", listChoisi.get(0) + "", getResources().getString(R.string.Modifier));
                        else
                        if (modelProg.equals("Classes"))
                            modifierGroupes(listChoisi.get(1) + "", "classes", listChoisi.get(0) + "", getResources().getString(R.string.Modifier));
                        else
                            alert0.show();
                    }
                    catch (Exception e)
                    {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(EcranPrincipale.this);
                        builder.setMessage(e.getMessage());
                        builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
                    	
                        if (!isAnyDialogShowing)
                        {
                            isAnyDialogShowing = true;
                            Const.initPools();
                            builder.show();
                        }
                    }
                }
            });

            alert.setNeutralButton("Dupliquer", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    try
                    {
                        // The same entry points as "Modifier", but with "dupliquer" in place of
                        // the localized Modifier text. With no match, nothing reopens and the
                        // dialog stays closed.
                        String niveau = "dupliquer";

                        if (progsModel.equals("Tablettes"))
                            modifierTablette(listChoisi.get(1), listChoisi.get(0), niveau);
                        else
                        if ((listChoisi != null) && modelProg.equals("Articles"))
                        {
                            modifierArticle(listChoisi.get(1), listChoisi.get(0), niveau);
                        }
                        else
                        if (modelProg.equals("Sous-familles"))
                            modifierGroupes(listChoisi.get(1) + "", "sous_familles", listChoisi.get(0) + "", niveau);
                        else
                        if (modelProg.equals("Familles"))
                            modifierGroupes(listChoisi.get(1) + "", "familles", listChoisi.get(0) + "", niveau);
                        else
                        if (modelProg.equals("Groupes"))
                            modifierGroupes(listChoisi.get(1) + "", "groupes", listChoisi.get(0) + "", niveau);
                        else
                        if (modelProg.equals("Classes"))
                            modifierGroupes(listChoisi.get(1) + "", "classes", listChoisi.get(0) + "", niveau);
                    }
                    catch (Exception e)
                    {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(EcranPrincipale.this);
                        builder.setMessage(e.getMessage());
                        builder.setPositiveButton(R.string.Fermer, cancelShowingCL);

                        if (!isAnyDialogShowing)
                        {
                            isAnyDialogShowing = true;
                            Const.initPools();
                            builder.show();
                        }
                    }
                }
            });

            alert.setPositiveButton(R.string.abandonner, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    // Restores the previous dialog and points alert0 back at it, so the next
                    // dialog opened saves it as alertSauv again.
                    alert0.cancel();
                    alertSauv.show();
                    alert0 = alertSauv;
                }
            });

            alert0 = alert.create();
            alert0.show();
        }
        catch (Exception e)
        {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Erreur 7: afficheProgrammation()");
            builder.setMessage(e.getMessage());
            builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
                        	
            if (!isAnyDialogShowing)
            {
                isAnyDialogShowing = true;
                Const.initPools();
                builder.show();
            }
        }
    }

    /**
     * Lists the keyboards from "niveaux_clavier_ipod" under the model name "clavier", which is
     * what the "Choisir" check below expects.
     */
    public void afficheClaviers()
    {
        try
        {
            if (alert0 != null)
            {
                alertSauv = alert0;
                alert0.cancel();
                alert0 = null;
            }

            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle("Choisir un clavier des tablettes");
            View v = LayoutInflater.from(this).inflate(R.layout.listbuilder, null);
            ListView listebuilder = (ListView) v.findViewById(R.id.LV_listebuilder);
            Button boutonSelecFamille = (Button) v.findViewById(R.id.Button_SelectFamille);
            boutonSelecFamille.setVisibility(View.GONE);

            List<List<String>> listeSFamille = new ArrayList<>();

            DataBaseHelper bdd = new DataBaseHelper(this);
            listeSFamille = bdd.getListElement("niveaux_clavier_ipod");

            AdapterAffichArticleBuilder adapter = new AdapterAffichArticleBuilder(this, listeSFamille,
                    "ListBuilder", "clavier", bdd);
            // The helper is closed once the adapter is built, before the dialog is shown.
            bdd.close();
            adapter.addListBuilderListener(this);
            listebuilder.setAdapter(adapter);

            alert.setView(v);

            alert.setNegativeButton("Choisir", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    try
                    {
                        // Needs a selection. With modelProg still null the call throws, and the
                        // catch shows the message instead.
                        if (modelProg.equals("clavier"))
                            progClavier(listChoisi.get(0) + "", listChoisi.get(1) + "");
                    }
                    catch (Exception e)
                    {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(EcranPrincipale.this);
                        builder.setMessage(e.getMessage());
                        builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
                    	
                        if (!isAnyDialogShowing)
                        {
                            isAnyDialogShowing = true;
	                        Const.initPools();
	                        builder.show();
                        }
                    }
                }
            });

            alert.setPositiveButton(R.string.abandonner, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    alert0.cancel();
                    alertSauv.show();
                    alert0 = alertSauv;
                }
            });

            alert0 = alert.create();
            alert0.show();
        }
        catch (Exception e)
        {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Erreur 8: afficheClaviers()");
            builder.setMessage(e.getMessage());
            builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
        	
            if (!isAnyDialogShowing)
            {
                isAnyDialogShowing = true;
                Const.initPools();
                builder.show();
            }
        }
    }

    /**
     * Lists the keys of one keyboard. idTable is final because the button handlers pass it on to
     * modifierTouche.
     */
    public void progClavier(final String idTable, String tableName)
    {
        try
        {
            // Hiding the keyboard list here makes it alertSauv, so "abandonner" returns to the
            // keyboard choice.
            if (alert0 != null)
            {
                alertSauv = alert0;
                alert0.cancel();
                alert0 = null;
            }

            List<List<String>> listeFamille = new ArrayList<>();
            DataBaseHelper bdd = new DataBaseHelper(this);
            listeFamille = bdd.getElementClavier(idTable);

            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(tableName);

            View v0 = LayoutInflater.from(this).inflate(R.layout.listbuilder, null);
            ListView listebuilder = (ListView) v0.findViewById(R.id.LV_listebuilder);
            Button boutonSelecFamille = (Button) v0.findViewById(R.id.Button_SelectFamille);
            boutonSelecFamille.setVisibility(View.GONE);

            // No model name is given to this adapter. The buttons instead rely on modelProg still
            // being "clavier" from the keyboard selection, or on a new selection here setting it.
            AdapterAffichArticleBuilder adapter = new AdapterAffichArticleBuilder(this, listeFamille,
                    "AffichListeArticles", null, bdd);
            bdd.close();
            adapter.addListBuilderListener(this);
            listebuilder.setAdapter(adapter);
            alert.setView(v0);

            alert.setNegativeButton(R.string.Modifier, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    // This handler has no try block, so a selection with fewer than three fields
                    // fails outside any error dialog. The label joins index 1 and index 2 with a
                    // space, for example "Menu" and "Bas" give "Menu Bas".
                    if ((listChoisi != null) && modelProg.equals("clavier"))
                    {
                        modifierTouche(listChoisi.get(0), "" + listChoisi.get(1) + " " + listChoisi.get(2),
                                idTable, getResources().getString(R.string.Modifier));
                    }
                }
            });

            alert.setNeutralButton("Dupliquer", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    // Same call as "Modifier", with "dupliquer" as the level.
                    if ((listChoisi != null) && modelProg.equals("clavier"))
                    {
                        modifierTouche(listChoisi.get(0), "" + listChoisi.get(1) + " " + listChoisi.get(2),
                                idTable, "dupliquer");
                    }
                }
            });

            alert.setPositiveButton(R.string.abandonner, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    alert0.cancel();
                    alertSauv.show();
                    alert0 = alertSauv;
                }
            });

            alert0 = alert.create();
            alert0.show();
        }
        catch (Exception e)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Erreur 9: progClavier()");
            builder.setMessage(e.getMessage());
            builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
        	
            if (!isAnyDialogShowing)
            {
                isAnyDialogShowing = true;
                Const.initPools();
                builder.show();
            }
        }
    }
}
