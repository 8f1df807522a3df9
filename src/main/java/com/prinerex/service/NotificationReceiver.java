/*
 * Handles the preview-start broadcast: it closes any open PreviewActivity and opens a new one with
 * the Download taken from the broadcast.
 */
package com.prinerex.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.prinerex.activity.PreviewActivity;
import com.prinerex.model.Download;

public class NotificationReceiver extends BroadcastReceiver {
    static final String action_startpreview = "PREVIEWACTIVITY_START";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(action_startpreview)) {
            if (PreviewActivity.pa != null) {
                PreviewActivity.pa.finish();
            }
            Intent i = new Intent(context, PreviewActivity.class);
            Bundle b = intent.getExtras();
            // Without the app's class loader, the Bundle cannot rebuild the app's own Download
            // parcelable when it is read back.
            b.setClassLoader(getClass().getClassLoader());
            Download down = b.getParcelable("download");
            i.putExtra("download", down);
            i.putExtra("ABC", "YES");
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
    }
}
