/*
 * Builds an on-screen AZERTY keyboard view and appends characters to its own text field as keys
 * are tapped. getview inflates the layout, seeds the field with the caller's EditText text, looks
 * up every key, stores each in listeButton and registers this object as their click listener.
 * onClick reads input, check and the key fields, so it only works after getview has run. It finds
 * the tapped button in the list and rebuilds the text with one character added, or one removed for
 * the erase key. getText returns the typed text, and the caller's EditText is only read, never
 * written back.
 */
package com.android.ksd.tools;

import android.app.Activity;
import android.content.Context;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.android.ksd.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Implementing the click listener lets one instance handle every key; the class is used as a
 * helper object built with a context and a target field.
 */
public class Clavier extends Activity implements View.OnClickListener{
    /**
     * Key buttons are filled by getview and stay null until it runs; onClick compares some of them
     * by reference.
     */
    public Button b0,b1,b2,b3,b4,b5,b6,b7,b8,b9,
    r,E,Z,A,T,Y,U,I,O,P,Q,S,D,F,G,H,J,K,L,M,W,X,C,V,B,N,
    VIRGUL,PT,CENTAG,ETOIL,espace,effacer;
    /**
     * input is the field inside the inflated view that collects the typed text; edittext is the
     * caller's field, read once to seed it.
     */
    public EditText input,edittext;
    /**
     * When checked, letter keys append their label unchanged; otherwise the label is lowercased
     * with the default locale.
     */
    public CheckBox check;
    public Context context;
    /**
     * Holds every key in the order getview looks them up; onClick scans it linearly to find the
     * tapped view.
     */
    public List<Button> listeButton=new ArrayList<Button>();
    public Button underscore,union,plus,egal,diese,cote,Oparen,Fparen,excla,pvergu;
    /**
     * getview needs the context and edittext that only the two-argument constructor sets.
     */
    public Clavier() {}
    public Clavier(Context context,EditText edit) { this.context=context;this.edittext=edit;}

    public View getview()
    {
         // Inflated with no parent, so the caller decides where the returned view is shown.
         View v=LayoutInflater.from(context).inflate(R.layout.azerty, null);
         input=(EditText) v.findViewById(R.id.ET_azerty);
         // TYPE_NULL keeps the system keyboard from editing this field, so text changes only
         // through key taps.
         input.setInputType(InputType.TYPE_NULL);
         // Takes a copy of the caller's text at this moment; later edits to edittext do not reach
         // input.
         input.setText(""+edittext.getEditableText().toString());
         // Each key is looked up and queued for listener registration; a missing id leaves null in
         // the list, and the registration loop below then throws.
         b1=(Button) v.findViewById(R.id.azerty_1);//1
         listeButton.add(b1);
         b2=(Button) v.findViewById(R.id.azerty_2);//2
         listeButton.add(b2);
         b3=(Button) v.findViewById(R.id.azerty_3);//3
         listeButton.add(b3);
         b4=(Button) v.findViewById(R.id.azerty_4);//4
         listeButton.add(b4);
         b5=(Button) v.findViewById(R.id.azerty_5);//5
         listeButton.add(b5);
         b6=(Button) v.findViewById(R.id.azerty_6);//6
         listeButton.add(b6);
         b7=(Button) v.findViewById(R.id.azerty_7);//7
         listeButton.add(b7);
         b8=(Button) v.findViewById(R.id.azerty_8);//8
         listeButton.add(b8);
         b9=(Button) v.findViewById(R.id.azerty_9);//9
         listeButton.add(b9);
         b0=(Button) v.findViewById(R.id.azerty_0);//0
         listeButton.add(b0);
         A=(Button) v.findViewById(R.id.azerty_A);
         listeButton.add(A);
         Z=(Button) v.findViewById(R.id.azerty_Z);
         listeButton.add(Z);
         E=(Button) v.findViewById(R.id.azerty_E);
         listeButton.add(E);
         r=(Button) v.findViewById(R.id.azerty_R);
         listeButton.add(r);
         T=(Button) v.findViewById(R.id.azerty_T);
         listeButton.add(T);
         Y=(Button) v.findViewById(R.id.azerty_Y);
         listeButton.add(Y);
         U=(Button) v.findViewById(R.id.azerty_U);
         listeButton.add(U);
         I=(Button) v.findViewById(R.id.azerty_I);
         listeButton.add(I);
         O=(Button) v.findViewById(R.id.azerty_O);
         listeButton.add(O);
         P=(Button) v.findViewById(R.id.azerty_P);
         listeButton.add(P);
         Q=(Button) v.findViewById(R.id.azerty_Q);
         listeButton.add(Q);
         S=(Button) v.findViewById(R.id.azerty_S);
         listeButton.add(S);
         D=(Button) v.findViewById(R.id.azerty_D);
         listeButton.add(D);
         F=(Button) v.findViewById(R.id.azerty_F);
         listeButton.add(F);
         G=(Button) v.findViewById(R.id.azerty_G);
         listeButton.add(G);
         H=(Button) v.findViewById(R.id.azerty_H);
         listeButton.add(H);
         J=(Button) v.findViewById(R.id.azerty_J);
         listeButton.add(J);
         K=(Button) v.findViewById(R.id.azerty_K);
         listeButton.add(K);
         L=(Button) v.findViewById(R.id.azerty_L);
         listeButton.add(L);
         M=(Button) v.findViewById(R.id.azerty_M);
         listeButton.add(M);
         W=(Button) v.findViewById(R.id.azerty_W);
         listeButton.add(W);
         X=(Button) v.findViewById(R.id.azerty_X);
         listeButton.add(X);
         C=(Button) v.findViewById(R.id.azerty_C);
         listeButton.add(C);
         V=(Button) v.findViewById(R.id.azerty_V);
         listeButton.add(V);
         B=(Button) v.findViewById(R.id.azerty_B);
         listeButton.add(B);
         N=(Button) v.findViewById(R.id.azerty_N);
         listeButton.add(N);
         VIRGUL=(Button) v.findViewById(R.id.azerty_VIRGUL);
         listeButton.add(VIRGUL);
         PT=(Button) v.findViewById(R.id.azerty_PT);
         listeButton.add(PT);
         CENTAG=(Button) v.findViewById(R.id.azerty_CENTAG);
         listeButton.add(CENTAG);
         ETOIL=(Button) v.findViewById(R.id.azerty_ETOIL);
         listeButton.add(ETOIL);
         effacer=(Button) v.findViewById(R.id.azerty_EFFACE);
         listeButton.add(effacer);
          espace=(Button) v.findViewById(R.id.azerty_ESPACE);
         listeButton.add(espace);
          underscore=(Button) v.findViewById(R.id.azerty_underscore);
         listeButton.add(underscore);
          union=(Button) v.findViewById(R.id.azerty_union);
         listeButton.add(union);
          plus=(Button) v.findViewById(R.id.azerty_plus);
         listeButton.add(plus);
          egal=(Button) v.findViewById(R.id.azerty_egal);
         listeButton.add(egal);
          diese=(Button) v.findViewById(R.id.azerty_diese);
         listeButton.add(diese);
          cote=(Button) v.findViewById(R.id.azerty_cote);
         listeButton.add(cote);
          Oparen=(Button) v.findViewById(R.id.azerty_Oparen);
         listeButton.add(Oparen);
          Fparen=(Button) v.findViewById(R.id.azerty_Fparen);
         listeButton.add(Fparen);
          excla=(Button) v.findViewById(R.id.azerty_excla);
         listeButton.add(excla);
          pvergu=(Button) v.findViewById(R.id.azerty_pvergu);
         listeButton.add(pvergu);
         // The checkbox gets this listener, but it is not in listeButton, so onClick does nothing
         // for it; its state is only read when a letter key is tapped.
         check=(CheckBox)v.findViewById(R.id.azerty_CHECK);
         check.setOnClickListener(this);
         // Registration runs after every lookup, so every key found in the layout shares the same
         // handler.
         for(Button bnt:listeButton)
         {bnt.setOnClickListener(this);}
         return v;
    }
    @Override
    public void onClick(View view) {
        // Views are matched by identity, not by id or label.
        for(Button bnt:listeButton)
        {
            if(bnt == view)
            {
                // Tested before any other key, so a button meeting this label and pixel-size
                // condition takes precedence over the checks below.
                if(bnt.getText().charAt(0) == 'b' && bnt.getTextSize() == 2f)
                {
                    input.setText(""+input.getEditableText().toString()+bnt.getText().subSequence(1, Integer.parseInt(""+(bnt.getTextSize()-1f))));
                }
               else if(bnt == VIRGUL){
                    input.setText("" + input.getEditableText().toString()+",");
                }
                else if(bnt == PT){
                    input.setText("" + input.getEditableText().toString()+".");
                }
                else if(bnt == CENTAG){
                    input.setText("" + input.getEditableText().toString()+"%");
                }
                else if(bnt == ETOIL){
                    input.setText("" + input.getEditableText().toString()+"*");
                }
                else if(bnt.getText().equals("ESPACE")){
                    input.setText("" + input.getEditableText().toString()+" ");
                }
                else if(bnt.getText().equals("underscore")){
                    input.setText("" + input.getEditableText().toString()+"_");
                }
                else if(bnt.getText().equals("union")){
                    input.setText("" + input.getEditableText().toString()+"-");
                }
                else if(bnt.getText().equals("plus")){
                    input.setText("" + input.getEditableText().toString()+"+");
                }
                else if(bnt.getText().equals("egal")){
                    input.setText("" + input.getEditableText().toString()+"=");
                }
                else if(bnt.getText().equals("diese")){
                    input.setText("" + input.getEditableText().toString()+"#");
                }
                else if(bnt.getText().equals("cote")){
                    input.setText("" + input.getEditableText().toString()+"'");
                }
                else if(bnt.getText().equals("Oparen")){
                    input.setText("" + input.getEditableText().toString()+"(");
                }
                else if(bnt.getText().equals("Fparen")){
                    input.setText("" + input.getEditableText().toString()+")");
                }
                else if(bnt.getText().equals("excla")){
                    input.setText("" + input.getEditableText().toString()+"!");
                }
                else if(bnt.getText().equals("pvergu")){
                    input.setText("" +input.getEditableText().toString()+";");
                }
                else if(bnt.getText().equals("Eff."))
                {
                    // Drops the last character: "AB" has length 2, so substring(0, 1) gives "A".
                    // On empty text the end index is -1, substring throws, and the catch leaves
                    // the text unchanged.
                    try{
                        input.setText(""+input.getEditableText().toString().substring(0, Integer.parseInt(""+(input.getEditableText().toString().length()-1))));
                    }catch (Exception e){}
                }
                else
                {
                    // Any other key, digits and letters alike, appends its own label. With the box
                    // unchecked, label "A" appends "a"; checked, it appends "A"; digits are
                    // unaffected either way.
                    if(check.isChecked())
                    {
                        input.setText(""+input.getEditableText().toString()+bnt.getText());
                    }else
                    input.setText("" + input.getEditableText().toString()+bnt.getText().toString().toLowerCase(Locale.getDefault()));
                }
            }
        }
    }
    /**
     * Reads the field filled by onClick; it throws if getview has not run, since input is still
     * null.
     */
    public String getText()
    {
        return ""+input.getEditableText().toString();
    }
}
