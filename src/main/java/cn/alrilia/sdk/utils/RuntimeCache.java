/*
 * Reads, lists and deletes files in a runtime_cache folder. The folder is under the app's cache
 * dir, or under the external cache dir in debug mode. Each method resolves the folder through
 * getCacheDir on every call, so CIAService.context must already be set.
 */
package cn.alrilia.sdk.utils;

import cn.alrilia.sdk.CIAService;
import cn.alrilia.sdk.TimeoutConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 运行时缓存文件的读取、列举与删除
 */
public final class RuntimeCache {

    private static String lineSeparator = System.getProperty("line.separator");

    /**
     * 读取文件
     *
     * @param fileName 文件名称
     * @return 文件内容数据，读取失败时为 null
     */
    public static String readFile(String fileName) {
        String returnValue = null;

        try {
            final File file = new File(getCacheDir(), fileName);
            // The content is decoded as GB2312. Each line gets the platform separator appended, so
            // the result ends with a separator even when the file did not.
            final BufferedReader reader =
                    new BufferedReader(new InputStreamReader(new FileInputStream(file), "GB2312"));

            final StringBuilder builder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null)
                builder.append(line).append(lineSeparator);

            reader.close();
            returnValue = builder.toString();
        } catch (IOException e) {
            // 读取失败时返回 null
        }

        return returnValue;
    }

    /**
     * 缓存文件列表
     */
    public static String[] listFiles() {
        final File dir = getCacheDir();
        // A missing folder yields an empty array instead of null.
        return dir.exists() ? dir.list() : new String[]{};
    }

    private static File getCacheDir() {
        return TimeoutConfig.debugMode ?
                new File(CIAService.context.getExternalCacheDir() + "/runtime_cache") :
                new File(CIAService.context.getCacheDir() + "/runtime_cache");
    }

    /**
     * 删除文件
     *
     * @param fileName 要删除的文件名称
     * @return 删除成功标志
     */
    public static boolean deleteFile(String fileName) {
        final File file = new File(getCacheDir(), fileName);
        // Returns false when the file does not exist or cannot be removed.
        return file.delete();
    }
}
