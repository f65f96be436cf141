/*
 * Receives progress, finish and failure messages from DownloadApkThread's worker thread.
 */
package com.selvenia.i_tmselecdispatchtool.service;

import android.os.Message;

public interface DownloadApkService {
    void downloadPackageCallBack(Message message);
}
