/*
 * Tests DomainManager against the StandInServer port prepared by StandInTestCase. The first test
 * checks how isDomainReachable answers from the probe of an earlier call, and that debug mode
 * answers false without touching the shared flag. The other two check that isNetworkConnected
 * follows the active network and that switchServerHost flips between two hosts. The first test
 * changes static state and restores it in finally.
 */
package cn.alrilia.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.alrilia.sdk.TimeoutConfig;
import cn.pelravo.miaozhua.StandInTestCase;

import java.net.ServerSocket;
import java.util.Set;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

public class DomainManagerTest extends StandInTestCase {

    @Test
    public void eachProbeSetsWhatTheNextCallReadsExceptInDebugMode() throws Exception {
        int closed;
        // Binding port 0 picks a free port. Once the socket closes, nothing in the test listens
        // there, so a probe to that port is expected to fail.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        // Starting from true makes the first assertion hold whichever order the call and its probe
        // take.
        DomainManager.domainReachable = true;
        try {
            // A call reads the flag after starting its probe, so only answers that both orders give
            // are checked.
            assertTrue(probe());
            TimeoutConfig.putConfig("server_port", String.valueOf(closed));
            // This probe records the failure, but its own answer may still be the earlier true, so
            // it is not asserted.
            probe();
            assertFalse(probe());
            TimeoutConfig.putConfig("server_port", String.valueOf(port));
            probe();
            TimeoutConfig.putConfig("server_port", String.valueOf(closed));
            // With debug mode on, the test expects false even though the previous probe left the
            // flag true, and the flag must stay true.
            TimeoutConfig.debugMode = true;
            assertFalse(probe());
            assertTrue(DomainManager.domainReachable);
        } finally {
            TimeoutConfig.debugMode = false;
            DomainManager.domainReachable = true;
        }
    }

    @Test
    public void networkCheckFollowsTheActiveNetwork() {
        ConnectivityManager manager = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Robolectric starts with a connected active network, so the first check is true.
        assertTrue(DomainManager.isNetworkConnected(context()));
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertFalse(DomainManager.isNetworkConnected(context()));
        shadowOf(manager).setActiveNetworkInfo(null);
        assertFalse(DomainManager.isNetworkConnected(context()));
    }

    @Test
    public void hostSwitchAlternatesCnAndNet() {
        for (String host : new String[]{"auth.alrilia.net", "auth.alrilia.cn", "auth.alrilia.net"}) {
            DomainManager.switchServerHost();
            assertEquals(host, TimeoutConfig.getServerHost());
        }
    }

    /** Calls isDomainReachable and waits for the probe thread it starts, if any. */
    private static boolean probe() throws InterruptedException {
        // Snapshotting threads first means only threads started during the call are joined; their
        // default names begin with Thread-. The 10 s cap stops a stuck probe from hanging the
        // test.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        boolean reachable = DomainManager.isDomainReachable();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread) && thread.getName().startsWith("Thread-")) {
                thread.join(10000);
            }
        }
        return reachable;
    }
}
