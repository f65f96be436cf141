/*
 * An in-process bound service holding one GATT link. After connect, the callbacks run in order:
 * connected, then discoverServices, then the CCCD write that turns on TX notifications, then
 * onUartReady. From then on, each TX notification's bytes go to the listener. Writes go to the RX
 * characteristic of the same service.
 */
package com.selvenia.i_tmselecdispatchtool.activity;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.UUID;

/**
 * BLE UART link to a dispatch box over the Nordic UART service: frames are written to RX, and the
 * box answers through TX notifications, which go on to the UartListener.
 */
public class UartService extends Service {

    /**
     * The phone writes to RX and the box notifies on TX, and both sit under RX_SERVICE_UUID. CCCD
     * is the standard Client Characteristic Configuration descriptor.
     */
    public static final UUID RX_SERVICE_UUID = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID RX_CHAR_UUID = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID TX_CHAR_UUID = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Called on the Bluetooth callback thread: once the TX notifications are on, and for every
     * notification's bytes.
     */
    public interface UartListener {
        void onUartReady();

        void onUartData(byte[] data);
    }

    /**
     * Only one link exists at a time, and connect replaces it.
     */
    private BluetoothGatt mBluetoothGatt;
    private UartListener mListener;
    private final IBinder mBinder = new LocalBinder();

    /**
     * Returned from onBind so a client in the same process can reach the service object directly.
     */
    public class LocalBinder extends Binder {
        public UartService getService() {
            return UartService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public void setUartListener(UartListener listener) {
        mListener = listener;
    }

    //连接蓝牙设备
    public boolean connect(String address) {
        // Closes any earlier link first, so only the newest one stays open.
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
        }
        // autoConnect false asks for a direct connection now. connectGatt returns before the link
        // is up, and progress arrives through mGattCallback.
        mBluetoothGatt = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address).connectGatt(this, false, mGattCallback);
        return mBluetoothGatt != null;
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Other states, such as a disconnect, are ignored, and nothing is reported to the
            // listener.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.discoverServices();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // If discovery fails, notifications are not enabled and onUartReady never fires for
            // this link.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                enableTXNotification(gatt);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // Any successful descriptor write counts as ready. This service writes only the TX
            // CCCD, so the write marks the end of setup.
            if (status == BluetoothGatt.GATT_SUCCESS && mListener != null) {
                mListener.onUartReady();
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            if (TX_CHAR_UUID.equals(characteristic.getUuid()) && mListener != null) {
                mListener.onUartData(characteristic.getValue());
            }
        }
    };

    //打开TX通知，盒子的应答从这里返回
    private void enableTXNotification(BluetoothGatt gatt) {
        BluetoothGattCharacteristic txChar = gatt.getService(RX_SERVICE_UUID).getCharacteristic(TX_CHAR_UUID);
        // This only turns on local delivery. The CCCD write below is what asks the box to send
        // notifications.
        gatt.setCharacteristicNotification(txChar, true);
        BluetoothGattDescriptor descriptor = txChar.getDescriptor(CCCD);
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        gatt.writeDescriptor(descriptor);
    }

    //向RX写入数据
    public void writeRXCharacteristic(byte[] value) {
        // Needs a link set up by connect whose services have been discovered.
        BluetoothGattCharacteristic rxChar = mBluetoothGatt.getService(RX_SERVICE_UUID).getCharacteristic(RX_CHAR_UUID);
        rxChar.setValue(value);
        mBluetoothGatt.writeCharacteristic(rxChar);
    }
}
