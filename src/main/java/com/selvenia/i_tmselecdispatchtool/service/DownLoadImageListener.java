package com.selvenia.i_tmselecdispatchtool.service;

public interface DownLoadImageListener {

    /**
     * 下载图片
     *
     * @param flag 是否下载完
     */
    void completeDownLaodListener(int flag);


}
