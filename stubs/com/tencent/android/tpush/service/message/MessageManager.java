// Stand-in for Tencent push's MessageManager (a push service that can't be had here): it records
// each report that it is handed instead of sending it.
package com.tencent.android.tpush.service.message;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MessageManager {
    final List<String> reports = new ArrayList<>();

    static void access$5800(MessageManager manager, Context context, Object report) {
        manager.reports.add("report:" + report);
    }

    static void access$6600(MessageManager manager, Context context, long id) {
        manager.reports.add("report:" + id);
    }
}
