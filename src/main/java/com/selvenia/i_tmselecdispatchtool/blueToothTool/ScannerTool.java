/*
 * Runs a Bluetooth LE scan with BluetoothAdapter.startLeScan and stops it 10 seconds later through
 * a Handler. Each device the scan reports is added to deviceList once per address, and only if it
 * has a name, and each new device is passed to the BlueToothCallBack. setCallBack must be called
 * before populateList, since addDevice calls the callback for every new named device.
 */
package com.selvenia.i_tmselecdispatchtool.blueToothTool;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Handler;
import android.util.Log;

import com.selvenia.i_tmselecdispatchtool.activity.UartService;

import java.util.ArrayList;
import java.util.List;

/**
 * 扫描蓝牙设备
 */
public class ScannerTool
{
    public ServiceConnection wServiceConnection;
    public Context context;
    public BluetoothDevice wBluetoothDevice;
    public BluetoothAdapter wBluetoothAdapter;
    public UartService wUartService;
    public List<BluetoothDevice> deviceList;
    public String TAG = null;
    public BlueToothCallBack callBack;
    public Activity activity;

    public void setCallBack(BlueToothCallBack callBack)
    {
        this.callBack = callBack;
    }

    public BlueToothCallBack getCallBack()
    {
        return callBack;
    }

    /**
     * Scan length in milliseconds, passed to Handler.postDelayed.
     */
    private static final long SCAN_PERIOD = 10000;

    //初始化变量
    public ScannerTool(BluetoothAdapter bluetoothAdapter, UartService uartService, ServiceConnection serviceConnection)
    {
        this.wBluetoothAdapter = bluetoothAdapter;
        this.wUartService = uartService;
        this.wServiceConnection = serviceConnection;
    }

    //填充一个蓝牙设备列表，并且开始扫描
    public void populateList()
    {
        Log.d(TAG, "populateList");
        // Each call starts a fresh list, so devices from an earlier scan are reported again.
        deviceList = new ArrayList<BluetoothDevice>();
        scanLeDevice(true);
    }

    private BluetoothAdapter.LeScanCallback wLeScanCallback =
            new BluetoothAdapter.LeScanCallback()
            {

                @Override
                public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord)
                {
                    //逐一添加扫描的设备
                    addDevice(device, rssi);
                }
            };

    /**
     * A Handler built with no arguments uses the Looper of the thread that constructs this
     * ScannerTool.
     */
    private Handler wHander = new Handler();

    private void scanLeDevice(final boolean enable)
    {
        //如果是开始扫描，则在10秒后停止扫描，然后开始扫描设备
        if (enable)
        {
            // An earlier scan's pending stop would cut this scan short.
            wHander.removeCallbacksAndMessages(null);
            // The stop is scheduled before the scan starts, so every started scan has a pending
            // stop SCAN_PERIOD later.
            wHander.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    //10秒扫描时间到，停止扫描
                    wBluetoothAdapter.stopLeScan(wLeScanCallback);
                }
            }, SCAN_PERIOD);
            wBluetoothAdapter.startLeScan(wLeScanCallback);

        } else
        {
            wBluetoothAdapter.stopLeScan(wLeScanCallback);
        }
    }

    //添加一个蓝牙设备
    private void addDevice(BluetoothDevice device, int rssi)
    {
        //判断设备是否已经存在于设备列表中，在则不添加，不在则添加
        boolean deviceFound = false;

        // Duplicates are detected by hardware address, since one device is reported many times
        // during a scan.
        for (BluetoothDevice listDev : deviceList)
        {
            if (listDev.getAddress().equals(device.getAddress()))
            {
                deviceFound = true;
                break;
            }
        }

        if (!deviceFound)
        {
            // Devices without a name are neither stored nor reported, so the same device is
            // checked again if a later report carries a name.
            if (device.getName() != null)
            {
                deviceList.add(device);
                callBack.postInfoCalllBack(device);
            }
        }
    }
}
