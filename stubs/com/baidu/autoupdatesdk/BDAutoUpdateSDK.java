// Stand-in for Baidu's auto-update SDK (an app-store service that can't be had here): there is
// no update unless a test's own call sets one; the update screen is a plain dialog.
package com.baidu.autoupdatesdk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

public class BDAutoUpdateSDK {
    private static volatile AppUpdateInfo update;

    /**
     * Tests only: the update that the next checks find (null for none).
     */
    public static void setUpdate(AppUpdateInfo update) {
        BDAutoUpdateSDK.update = update;
    }

    /**
     * Baidu's SDK asks its server; this one answers with the update last set.
     */
    public static void cpUpdateCheck(Context context, final CPCheckUpdateCallback callback) {
        final AppUpdateInfo found = update;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCheckUpdateCallback(found, found == null ? null : new AppUpdateInfoForInstall());
            }
        });
    }

    public static void uiUpdateAction(Context context, final UICheckUpdateCallback callback) {
        final AppUpdateInfo found = update;
        new AlertDialog.Builder(context)
                .setMessage("发现新版本 " + (found == null ? "" : found.getAppVersionName()))
                .setPositiveButton("确定", null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        callback.onCheckComplete();
                    }
                })
                .show();
    }
}
