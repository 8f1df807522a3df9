/*
 * Reacts to package install and removal broadcasts and to a preview-start action, but only on
 * phones that SansumgPhoneUnit recognizes. For a package AppDBHelp knows, it records state 4 on
 * install and then calls goToSet, or records state 3 on removal; in both cases it refreshes
 * MainActivity's lists when that activity exists. The preview action replaces any open
 * PreviewActivity with a new one that carries the same download extra.
 */
package com.prinerex.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.util.Log;

import com.prinerex.activity.MainActivity;
import com.prinerex.activity.PreviewActivity;
import com.prinerex.util.AppDBHelp;
import com.prinerex.util.SansumgPhoneUnit;

public class InstallReceiver extends BroadcastReceiver {
    static final String action_appadd = "android.intent.action.PACKAGE_ADDED";
    static final String action_appremove = "android.intent.action.PACKAGE_REMOVED";
    static final String action_startpreview = "PREVIEWACTIVITY_START";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!SansumgPhoneUnit.isSamungPhone()) {
            return;
        }
        // Package broadcasts carry data such as package:com.example.app, and substring(8) drops
        // the eight-character package: prefix.
        String packageName = intent.getDataString().substring(8);
        Log.v("", "packageName:" + packageName);
        if (intent.getAction().equals(action_appadd)) {
            boolean exists = AppDBHelp.getInstance(context).isExists(packageName);
            if (exists) {
                AppDBHelp.getInstance(context).saveInStanllStateDownload(packageName, 4);
                // 跳去设置
                SansumgPhoneUnit.goToSet(context);
            }
            // ma is a static reference, and the refresh is skipped while it is null.
            if (MainActivity.ma != null) {
                MainActivity.ma.upDateAllListView();
            }
        } else if (intent.getAction().equals(action_appremove)) {
            boolean exists = AppDBHelp.getInstance(context).isExists(packageName);
            if (exists) {
                AppDBHelp.getInstance(context).saveInStanllStateDownload(packageName, 3);
            }
            if (MainActivity.ma != null) {
                MainActivity.ma.upDateAllListView();
            }
        } else if (intent.getAction().equals(action_startpreview)) {
            if (PreviewActivity.pa != null) {
                PreviewActivity.pa.finish();
            }
            Intent i = new Intent(context, PreviewActivity.class);
            Parcelable down = intent.getParcelableExtra("download");
            i.putExtra("download", down);
            i.putExtra("ABC", "YES");
            // A receiver's context is not an activity, so starting an activity from it needs a new
            // task.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
    }
}
