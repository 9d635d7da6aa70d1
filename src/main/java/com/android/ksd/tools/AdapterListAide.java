/*
 * Feeds a scrolling help list of articles and passes each tapped row to registered listeners
 * through a background queue. getView fills each row from its string list, applies the day or
 * night colours, and attaches the tap and long-tap handlers. A tap highlights the row, queues its
 * position in fifoClics and the current Ticket.aideEnours in bufferTouchAide, then starts a
 * ClicFifoAsync task if none is running. That task empties the queues and calls each listener with
 * the item, its position and this adapter's type. A long tap reads the article's comment from
 * DataBaseHelper and shows it in a dialog.
 */
package com.android.ksd.tools;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Build;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.ksd.R;
import com.android.ksd.activity.EcranPrincipale;
import com.android.ksd.activity.Onglet100;
import com.android.ksd.activity.Ticket;
import com.android.ksd.service.DataBaseHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class AdapterListAide extends BaseAdapter {

    private static String TAG = "AdapterListAide";

    private Context mContext;
    public LinearLayout layoutItem;
    public CSDTextView tv_AideList;
    /**
     * Row data: each inner list holds the key passed to getArticleComment at index 0 and the label
     * shown at index 1.
     */
    private List<List<String>> mListP;
    /**
     * Passed unchanged with every listener call, so a receiver can tell which list the tap came
     * from.
     */
    private String type;

    /**
     * Positions tapped but not yet delivered, in tap order; static, shared with the drain task,
     * and replaced by each constructor.
     */
    public static Queue<Integer> fifoClics = new ConcurrentLinkedQueue<Integer>();
    /**
     * Holds one Ticket.aideEnours value per queued tap, in step with fifoClics; a position is
     * delivered only while its paired value matches the current Ticket.aideEnours.
     */
    public static Queue<String> bufferTouchAide = new ConcurrentLinkedQueue<String>();

    private LayoutInflater mInflater;
    /**
     * "jour" gives black text on white with a cyan highlight; any other value gives white on black
     * with a blue highlight.
     */
    private String typeStyleAffichage = "nuit";

    public View v1 = null;
    /**
     * Last tapped row, set back to normal colours on the next tap so that only one row stays
     * highlighted.
     */
    public TextView sauvTV = null;

    DialogInterface.OnClickListener cancelShowingCL = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            EcranPrincipale.isAnyDialogShowing = false;
            Const.initPools();
        }
    };

    public AdapterListAide(Context context, List<List<String>> listeTmp1, String type, String typeStyleAffichage) {
        this.mContext = context;
        this.mListP = listeTmp1;
        this.type = type;
        this.typeStyleAffichage = typeStyleAffichage;
        this.mInflater = LayoutInflater.from(mContext);
        // Recreating both queues and clearing the task means a new adapter starts with no pending
        // clicks.
        fifoClics = new ConcurrentLinkedQueue<Integer>();
        bufferTouchAide = new ConcurrentLinkedQueue<String>();
        taskFifoClicks = null;
    }

    public int getCount() {
        return mListP.size(); //on retourne tout simplement la taille de la liste
    }

    public Object getItem(int position) {
        return mListP.get(position); //la position d'un item nous renvoie l'item de la liste à un emplacement précis
    }

    public long getItemId(int position) {
        return position; //la position de l'item nous sert aussi d'ID
    }

    private ArrayList<ListAideAdapterListener> mListListener = new ArrayList<ListAideAdapterListener>();
    public void addListener(ListAideAdapterListener aListener) {
        mListListener.add(aListener);
    }

    /**
     * Called from the drain task's background thread, so listeners run off the UI thread; they are
     * notified from the last registered to the first.
     */
    private void sendListener(List item, int position) {
        Log.e("ADAPTER LIST AIDE", "sendListener ADAPTER LIST AIDE");
        for (int i = mListListener.size() - 1; i >= 0; i--) {
            mListListener.get(i).onClickListAideASCII(item, position, type);
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            /*on ne crée une vue que s'il n'y en a pas à recycler*/
            layoutItem = (LinearLayout) mInflater.inflate(R.layout.aidelist, parent,false);
        } else {
            layoutItem = (LinearLayout) convertView;
        }
        // These fields only ever hold the most recently bound row, so the text view is looked up
        // again on every call.
        tv_AideList = (CSDTextView) layoutItem.findViewById(R.id.TV_AideList);

        List<String> liste_tmp = mListP.get(position);
        tv_AideList.setText(liste_tmp.get(1));
        tv_AideList.setTypeface(null, Typeface.BOLD);	//Je met les text de mes listes en gras
        tv_AideList.setTag(position);

        if (typeStyleAffichage.equals("jour")) {
            tv_AideList.setBackgroundColor(Color.WHITE);
            tv_AideList.setTextColor(Color.BLACK);
        } else {
            tv_AideList.setBackgroundColor(Color.BLACK);
            tv_AideList.setTextColor(Color.WHITE);
        }

        // Runs on every getView call, setting the calling thread's StrictMode policy to permit
        // everything.
        allowStrictMode();
        tv_AideList.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {

                Log.e(TAG, "TTT Click List sendListener index= "+index);
                if (sauvTV != null) {
                    if (typeStyleAffichage.equals("jour")) {
                        sauvTV.setBackgroundColor(Color.WHITE);
                        sauvTV.setTextColor(Color.BLACK);
                    } else {
                        sauvTV.setBackgroundColor(Color.BLACK);
                        sauvTV.setTextColor(Color.WHITE);
                    }
                }

                if (typeStyleAffichage.equals("jour")) {
                    v.setBackgroundColor(Color.CYAN);
                    ((TextView) v).setTextColor(Color.BLACK);
                } else {
                    v.setBackgroundColor(Color.BLUE);
                    ((TextView) v).setTextColor(Color.WHITE);
                }

                // Pairs the tap with the current help context before its position is queued,
                // because the drain loop checks this value before taking a position.
                bufferTouchAide.add(Ticket.aideEnours);

                fifoClics.add(position);
                Onglet100.clicksCount = fifoClics.size();
                Log.v("tag", "clicksCount clicksCount= "+Onglet100.clicksCount);

                Integer tag = (Integer)v.getTag();

                // An AsyncTask can execute only once, so each run gets a new instance; the null
                // check only gives getStatus an object to ask. Example: on the first tap the task
                // is null, the new one is PENDING and the queue size is 1, so a fresh task starts.
                if (taskFifoClicks == null) {
                    taskFifoClicks = new ClicFifoAsync();
                }

                //si le thread n'est pas en cour d'exec et NBcliks>0
                if ((taskFifoClicks.getStatus() != Status.RUNNING) && (fifoClics.size()>0)) {
                    taskFifoClicks = new ClicFifoAsync();
                    taskFifoClicks.execute();
                }

                // Saved so that the next tap can restore this row's colours.
                sauvTV = (TextView) v;

                index++;
            }

        });

        tv_AideList.setOnLongClickListener(new OnLongClickListener() {
            public boolean onLongClick(View v) {
                String commentArticle="";
                DataBaseHelper db = new DataBaseHelper(mContext);
                // Column 0 of the row is the lookup key, and a null result selects the message
                // saying no comment exists.
                commentArticle = db.getArticleComment(mListP.get(position).get(0));
                if (commentArticle == null) {
                    AlertDialog myQuittingDialogBox = new AlertDialog.Builder(mContext)
                            .setTitle("Information")
                            .setMessage("Aucun commentaire n'a été défini pour l'article: "+mListP.get(position).get(1))
                            .setNeutralButton("Fermer", null)
                            .show();
                } else {
                    AlertDialog myQuittingDialogBox = new AlertDialog.Builder(mContext)
                            .setTitle("Information")
                            .setMessage("Article: "+mListP.get(position).get(1)
                                    +"\nCommentaire: "+commentArticle)
                            .setNeutralButton("Fermer", null)
                            .show();
                }
                db.close();
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
        return layoutItem;
    }

    void allowStrictMode() {
        // At GINGERBREAD and below, the thread policy is left unchanged.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
    }

    int index=0;
    int threadNumber=0; //nombre d'exécutions de tâches terminées
    /**
     * The current drain task, or null before the first tap.
     */
    ClicFifoAsync taskFifoClicks;
    /* Dépile les clics en attente et les transmet aux listeners */
    private class ClicFifoAsync extends AsyncTask<Integer,Void,String>{

        protected void onPreExecute(){
            Log.d("ClicFifoAsync","onPreExecute ClicFifoAsync");
        }

        protected String doInBackground(Integer... params){
            Log.d("ClicFifoAsync", "doInBackground " + threadNumber);

            try {
                Log.d("ClicFifoAsync","tpp bufferTouchAide top="+bufferTouchAide.peek());
                Log.d("ClicFifoAsync","tpp aideEnours ="+ Ticket.aideEnours);

                // Each pass removes one entry from both queues, which keeps them paired. The loop
                // stops when no position is left, or when the oldest queued context no longer
                // equals Ticket.aideEnours (ignoring case); that entry and all later ones stay
                // queued. Example: queued contexts A, A, B with the current context A deliver two
                // positions and stop at B.
                while((!fifoClics.isEmpty()) && (bufferTouchAide.peek().equalsIgnoreCase(Ticket.aideEnours))) {
                    Log.i("ClicFifoAsync","tpp bufferTouchAide top="+bufferTouchAide.peek());
                    Log.i("ClicFifoAsync","tpp aideEnours ="+ Ticket.aideEnours);
                    Log.e("ClicFifoAsync","tpp bufferTouchAide.remove()="+bufferTouchAide.remove());

                    Integer posiotion = fifoClics.remove(); //je recupère la position de l'article cliqué
                    sendListener(mListP.get(posiotion), posiotion); //je transmets l'objet cliqué et sa position

                    Log.d("ClicFifoAsync", "in while position= "+posiotion);
                    Log.d("ClicFifoAsync", "in while fifoClics size= "+fifoClics.size());
                }
            } catch (Exception e) {
                // Any exception ends this run, and the entries still queued wait for onPostExecute
                // or the next tap.
                e.printStackTrace();
            }
            threadNumber++;

            Log.d("ClicFifoAsync", "End Boucle  threadNumber= " + threadNumber);
            return null;
        }

        /**
         * A click queued after the loop's last check, while this task still counted as running,
         * is delivered by a new task.
         */
        protected void onPostExecute(String result){
            Log.d("ClicFifoAsync","onPostExecute");
            if (!fifoClics.isEmpty() && bufferTouchAide.peek().equalsIgnoreCase(Ticket.aideEnours)) {
                taskFifoClicks = new ClicFifoAsync();
                taskFifoClicks.execute();
            }
        }

    }

    /**
     * Sends the single position given as params[0] to the listeners in the background, bypassing
     * the queues.
     */
    private class ClicAsync extends AsyncTask<Integer,Void,String>{

        protected void onPreExecute(){
            Log.d("tag", "onPreExecuteonPreExecute  ClicAsync");
        }

        protected String doInBackground(Integer... params){
            Log.d("tag", "doInBackground " + threadNumber);
            sendListener(mListP.get(params[0]), params[0]);
            threadNumber++;

            return null;
        }

        protected void onPostExecute(String result){
            Log.d("tag", "onPostExecute");
        }

    }

    /**
     * Callback for a delivered tap, receiving the row's string list, its position and the
     * adapter's type.
     */
    public interface ListAideAdapterListener {
        public void onClickListAideASCII(List item, int position, String type);
    }

}
