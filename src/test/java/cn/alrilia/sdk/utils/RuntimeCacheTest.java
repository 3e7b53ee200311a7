/*
 * Checks RuntimeCache against files written straight into a runtime_cache folder. By default it
 * serves the app's internal cache folder; with TimeoutConfig.debugMode on, it serves the external
 * one instead. Files are written as GB2312, and readFile must decode them to return the Chinese
 * text.
 */
package cn.alrilia.sdk.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import cn.alrilia.sdk.TimeoutConfig;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RuntimeCacheTest {
    private static final String N = System.lineSeparator();

    @Test
    public void readsListsAndDeletesFilesOfTheModesCacheFolder() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(0, RuntimeCache.listFiles().length);
        assertNull(RuntimeCache.readFile("a"));
        write(context.getCacheDir(), "a", "第一行\n第二行");
        write(context.getExternalCacheDir(), "b", "外部");
        assertArrayEquals(new String[]{"a"}, RuntimeCache.listFiles());
        // The two lines come back as 第一行, separator, 第二行, separator: a separator follows the last
        // line even though the file had none.
        assertEquals("第一行" + N + "第二行" + N, RuntimeCache.readFile("a"));
        TimeoutConfig.debugMode = true;
        try {
            // Debug mode lists only the external folder, so the internal file a is absent here.
            assertArrayEquals(new String[]{"b"}, RuntimeCache.listFiles());
            assertEquals("外部" + N, RuntimeCache.readFile("b"));
        } finally {
            TimeoutConfig.debugMode = false;
        }
        // Deleting an existing file answers true, and a second delete of the same name answers
        // false.
        assertTrue(RuntimeCache.deleteFile("a"));
        assertFalse(RuntimeCache.deleteFile("a"));
        assertEquals(0, RuntimeCache.listFiles().length);
    }

    private static void write(File cacheDir, String name, String text) throws Exception {
        File dir = new File(cacheDir, "runtime_cache");
        dir.mkdirs();
        Files.write(new File(dir, name).toPath(), text.getBytes("GB2312"));
    }
}
