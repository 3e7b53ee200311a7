/*
 * Lazily builds one Qiniu UploadManager for chunked uploads in region zone0, caches it in a static
 * field and hands that same instance to every caller.
 */
package cn.pelravo.miaozhua.utils;

import com.qiniu.android.common.Zone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;

public class QiNiuUtil {
    private static UploadManager mUploadManager;

    private QiNiuUtil() {

    }

    /**
     * 单例
     */
    public synchronized static UploadManager getUploadManager() {
        if (mUploadManager == null) {
            Configuration config = new Configuration.Builder()
                    .chunkSize(256 * 1024)  //分块上传时，每片的大小
                    .putThreshhold(512 * 1024)  // 启用分片上传阀值
                    .connectTimeout(10) // 链接超时
                    .responseTimeout(60) // 服务器响应超时
                    .zone(Zone.zone0) // 设置区域
                    .build();
            // 重用一个对象
            mUploadManager = new UploadManager(config);
        }
        return mUploadManager;
    }

}
