/*
 * Downloads an APK from a URL on its own thread into a fixed file under Constants.MSAVEITMSPATH,
 * reporting through DownloadApkService. Each read of up to 1 KB sends a progress message, end of
 * stream sends a finish message and an IOException sends a failure message. All are delivered by
 * calling downloadPackageCallBack directly on this worker thread, so the receiver must switch
 * threads before touching views.
 */
package com.selvenia.i_tmselecdispatchtool.networkhttp;

import android.os.Environment;
import android.os.Message;

import com.selvenia.i_tmselecdispatchtool.Constants;
import com.selvenia.i_tmselecdispatchtool.service.DownloadApkService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * APK文件下载线程，通过 DownloadApkService 通知下载进度
 */

public class DownloadApkThread extends Thread {

    /**
     * The codes 1, 2 and 3 set Message.what for progress, finish and failure.
     */
    private static final int DOWNLOAD_ING = 1; // 下载进行中
    private String updateUrl = "";// apk下载地址
    private static final int DOWNLOAD_FINISH = 2; // 下载完成
    private static final int DOWNLOAD_FAIL = 3; // 下载失败
    private DownloadApkService downloadApkService;

    public DownloadApkThread(String updateUrl, DownloadApkService downloadApkService) {
        this.updateUrl = updateUrl;
        this.downloadApkService = downloadApkService;
    }
    @Override
    public void run() {
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            // When external storage is not mounted, nothing is downloaded and no message is sent.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                URL url = new URL(updateUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.connect();
                int length = conn.getContentLength();
                is = conn.getInputStream();
                File file = new File(Constants.MSAVEITMSPATH);
                if (!file.exists()) {
                    // mkdir creates only the last folder level, and an existing APK file is
                    // overwritten.
                    file.mkdir();
                }
                File apkFile = new File(Constants.MSAVEITMSPATH, Constants.APKNAME);
                fos = new FileOutputStream(apkFile);
                int count = 0;
                byte buf[] = new byte[1024];
                do {
                    int numread = is.read(buf);
                    count += numread;// 下载文件的百分比
                    // Percentage of the reported content length, e.g. 1024 bytes of 2048 gives 50;
                    // arg2 carries the raw byte count.
                    int progress = (int) (((float) count / length) * 100);
                    Message message =  Message.obtain();
                    message.arg1 = progress;
                    message.arg2 = count;
                    // A read of -1 ends the stream: the finish message is sent and the loop exits
                    // before writing.
                    if(numread <=0 ){//下载完成
                        message.what= DOWNLOAD_FINISH;
                        downloadApkService.downloadPackageCallBack(message);
                        break;
                    }else{
                        message.what= DOWNLOAD_ING;
                        downloadApkService.downloadPackageCallBack(message);
                    }
                    fos.write(buf, 0, numread);
                } while (true);
            }
        } catch (MalformedURLException e) {
            // A malformed URL only prints the stack trace and sends no message.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            Message message = Message.obtain();
            message.what = DOWNLOAD_FAIL;
            downloadApkService.downloadPackageCallBack(message);
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
