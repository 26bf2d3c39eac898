/*
 * Starts the lock service whenever the screen turns on or the device finishes booting, and passes
 * a start flag so the service shows its overlay; screen-off events are only logged.
 */
package com.zalvabex.zipperlock.minions.reciever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zalvabex.zipperlock.minions.object.CommonVL;
import com.zalvabex.zipperlock.minions.service.LockService;

public class LockReciever extends BroadcastReceiver {
    /**
     * Never changed, so every intent this receiver sends carries true for the start extra.
     */
    boolean start = true;
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                Log.e("screen", "ACTION_SCREEN_OFF");
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                Intent intent1 = new Intent(context, LockService.class);
                intent1.putExtra(CommonVL.CHECK_START,start);
                context.startService(intent1);
                Log.e("screen", "ACTION_SCREEN_ON");
            }
            if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
                Intent intent2 = new Intent(context, LockService.class);
                intent2.putExtra(CommonVL.CHECK_START,start);
                context.startService(intent2);
            }
        }catch (Exception e){
            // Any exception is caught and logged here, including one from a null action or a
            // refused service start, so the broadcast does not crash the process.
            Log.e("screen", "LockService not started", e);
        }

    }
}
