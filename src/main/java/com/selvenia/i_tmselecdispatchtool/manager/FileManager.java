/*
 * Makes sure IMAGE_DIR exists, then names a new JPEG there after the current millisecond.
 */
package com.selvenia.i_tmselecdispatchtool.manager;

import android.content.Context;

import com.selvenia.i_tmselecdispatchtool.Constants;
import com.selvenia.i_tmselecdispatchtool.utils.ZKFileUtils;

import java.io.File;

public class FileManager {

    /**
     * 拍照图片的保存文件，每次一个新文件
     */
    public static File getImgFile(Context context) {
        ZKFileUtils.createDir(Constants.IMAGE_DIR);
        // Only a name is returned and no file is created. Two calls in the same millisecond get
        // the same name.
        return new File(Constants.IMAGE_DIR, "IMG_" + System.currentTimeMillis() + ".jpg");
    }
}
