/*
 * Callback reporting an image download's saved file or failure, keyed by id.
 */
package com.selvenia.i_tmselecdispatchtool.service;

import java.io.File;

public interface DownLoadImageCallBack {

    void onDownLoadSuccess(File imagePath, int id);

    void onDownLoadFailed(int id);

}
