/*
 * Runs ReportTask for types 0 through 3, in that order, against a MessageManager that records each
 * report as a "report:" string. It expects two recorded reports in type order, and two warnings
 * "unknown report type" logged under the MessageManager tag for the other types.
 */
package com.tencent.android.tpush.service.message;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ReportTaskTest {

    @Test
    public void typesOneAndTwoReachTheManagerOthersAreOnlyWarned() {
        MessageManager manager = new MessageManager();
        Context context = RuntimeEnvironment.getApplication();
        for (int type = 0; type <= 3; type++) {
            new ReportTask(manager, context, type).run();
        }
        assertEquals(Arrays.asList("report:null", "report:-1"), manager.reports);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("MessageManager");
        assertEquals(2, logs.size());
        for (ShadowLog.LogItem log : logs) {
            assertEquals(Log.WARN, log.type);
            assertEquals("unknown report type", log.msg);
        }
    }
}
