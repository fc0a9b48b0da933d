/*
 * Starts NotificationService for every broadcast it receives, whatever the intent's action.
 */
package com.app.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class MyReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("receiver","Receiver");
        Intent serviceIntent = new Intent(context, NotificationService.class);
        context.startService(serviceIntent);







    }

}
