/*
 * Any broadcast this receiver gets, whatever its intent, starts LocalPushService through
 * LocalPushService.start.
 */
package com.brinedor.speed.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brinedor.speed.service.LocalPushService;

/**
 * 开机启动Receiver
 */

public class BootCompleted extends BroadcastReceiver {
    
    public BootCompleted() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LocalPushService.start(context);
        
    }
}
