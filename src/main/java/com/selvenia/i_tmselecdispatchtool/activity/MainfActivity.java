/*
 * Binds UartService and, once it is bound, starts a ScannerTool whose found devices fill two lists
 * that share positions: deviceList and the adapter rows. Tapping a row with a password typed
 * records currentDevice and opens a GATT link. When the service reports the link ready,
 * onUartReady builds blueToothCummunication and sends the request. onUartData then gathers
 * notification bytes in receiveBytes until a whole frame is in, has blueToothCummunication parse
 * it, and hands its infoList to DeviceInfoActivity.
 */
package com.selvenia.i_tmselecdispatchtool.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.selvenia.i_tmselecdispatchtool.R;
import com.selvenia.i_tmselecdispatchtool.blueToothTool.BlueToothCallBack;
import com.selvenia.i_tmselecdispatchtool.blueToothTool.BlueToothCummunication;
import com.selvenia.i_tmselecdispatchtool.blueToothTool.ScannerTool;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Bluetooth screen: scans for dispatch boxes, and for the picked one sends readBusiness with the
 * typed password, joins the reply's 20-byte pieces into one frame and shows it in
 * DeviceInfoActivity.
 */
public class MainfActivity extends Activity implements BlueToothCallBack, UartService.UartListener {

    private UartService mService;
    private EditText devicePwdEt;
    private ArrayAdapter<String> deviceAdapter;
    /**
     * Rows are added to this list and to the adapter in the same UI runnable, so a list position
     * is also an index here.
     */
    private List<BluetoothDevice> deviceList = new ArrayList<>();
    /**
     * Set on each tap, and read by onUartReady for the box name, so the tap must come before the
     * link is ready.
     */
    private BluetoothDevice currentDevice;
    private BlueToothCummunication blueToothCummunication;
    /**
     * Reply bytes gathered so far. They are reset on each tap and after each full frame, so a new
     * reply starts from empty.
     */
    private byte[] receiveBytes = new byte[0];

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Taps need mService, and the list only fills after the scanner below starts, which is
            // after this point.
            mService = ((UartService.LocalBinder) service).getService();
            mService.setUartListener(MainfActivity.this);
            // Scan results come back through postInfoCalllBack.
            ScannerTool scannerTool = new ScannerTool(BluetoothAdapter.getDefaultAdapter(), mService, mServiceConnection);
            scannerTool.setCallBack(MainfActivity.this);
            scannerTool.populateList();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mainf);
        devicePwdEt = (EditText) findViewById(R.id.devicePwdEt);
        deviceAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView deviceListView = (ListView) findViewById(R.id.deviceListView);
        deviceListView.setAdapter(deviceAdapter);
        deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A blank password stops the tap with a hint toast, and no connection is opened.
                if (TextUtils.isEmpty(devicePwdEt.getText())) {
                    Toast.makeText(MainfActivity.this, R.string.device_pwd_hint, Toast.LENGTH_SHORT).show();
                    return;
                }
                currentDevice = deviceList.get(position);
                // Drops any bytes left from an earlier box's reply.
                receiveBytes = new byte[0];
                // connect returns at once. The request goes out later from onUartReady, after
                // services are found and TX notifications are on.
                mService.connect(currentDevice.getAddress());
            }
        });
        // BIND_AUTO_CREATE creates UartService if needed, and unbindService in onDestroy balances
        // this call.
        bindService(new Intent(this, UartService.class), mServiceConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindService(mServiceConnection);
    }

    //扫描到的蓝牙设备加入列表
    @Override
    public void postInfoCalllBack(final BluetoothDevice blutoothDevice) {
        // ArrayAdapter must be changed on the UI thread. Updating both lists in one runnable keeps
        // their positions aligned.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                deviceList.add(blutoothDevice);
                deviceAdapter.add(blutoothDevice.getName());
            }
        });
    }

    //连接成功后读取运单信息
    @Override
    public void onUartReady() {
        // Reads the password field as it stands now, on the Bluetooth callback thread.
        String devicePwd = devicePwdEt.getText().toString();
        blueToothCummunication = new BlueToothCummunication(currentDevice.getName(), devicePwd, mService);
        try {
            // The exception is only printed, and the screen then keeps waiting.
            blueToothCummunication.SendHHdCmd("readBusiness", currentDevice.getName(), devicePwd);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    //拼接应答分包，帧长为6-7字节的长度加11
    @Override
    public void onUartData(byte[] data) {
        receiveBytes = BlueToothCummunication.addBytes(receiveBytes, data);
        // The length sits in bytes 6 and 7, so at least 8 bytes are needed before it can be read.
        // Example: if the length read is 42, the frame is complete at 53 bytes, which with 20-byte
        // pieces is after the third one.
        if (receiveBytes.length < 8
                || receiveBytes.length < BlueToothCummunication.byte2Int(new byte[]{0, 0, receiveBytes[6], receiveBytes[7]}) + 11) {
            return;
        }
        // The whole joined buffer is parsed, not only the last piece.
        blueToothCummunication.setLockBytes(receiveBytes);
        blueToothCummunication.checkInformation();
        final Intent intent = new Intent(this, DeviceInfoActivity.class);
        // Copied into a new ArrayList because putStringArrayListExtra takes that type.
        intent.putStringArrayListExtra("infoList", new ArrayList<>(blueToothCummunication.infoList));
        receiveBytes = new byte[0];
        // startActivity is posted to the UI thread, since this method runs on the Bluetooth
        // callback thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                startActivity(intent);
            }
        });
    }
}
