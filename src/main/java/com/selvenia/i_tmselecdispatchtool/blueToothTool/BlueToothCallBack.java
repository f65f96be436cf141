package com.selvenia.i_tmselecdispatchtool.blueToothTool;

import android.bluetooth.BluetoothDevice;

/**
 * 扫描蓝牙回调接口
 */
public interface BlueToothCallBack
{
    //返回扫描到的蓝牙
    void postInfoCalllBack(BluetoothDevice blutoothDevice);

}
