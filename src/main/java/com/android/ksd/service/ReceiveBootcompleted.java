package com.android.ksd.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.ksd.activity.SimpleServiceController;
import com.android.ksd.tools.Const;

public class ReceiveBootcompleted extends BroadcastReceiver{
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.e("ReceiveBootcompleted", "31893 ReceiveBootcompleted onReceive Action="+intent.getAction() + " context=" + context.getClass() + " Const.currentContext=" + (Const.currentContext != null ? Const.currentContext.getClass().getSimpleName() : null));
		// Holds when no context is recorded or the recorded one is a SimpleServiceController;
		// the branch then starts the application's launcher, SimpleServiceController, in a new task.
		if ((Const.currentContext != null && Const.currentContext.getClass().getSimpleName().equals("SimpleServiceController")) ||  (Const.currentContext==null)) {
			Log.e("ReceiveBootcompleted", "31893 IF Action ");
			context.startActivity(new Intent(context, SimpleServiceController.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
	}
}
