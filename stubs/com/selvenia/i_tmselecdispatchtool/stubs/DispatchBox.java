package com.selvenia.i_tmselecdispatchtool.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import com.selvenia.i_tmselecdispatchtool.activity.UartService;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for a dispatch box, a device that can't be had here, on Robolectric's Bluetooth
 * shadows. It shows up in a running LE scan under its name and address, offers the UART service
 * when the app connects, and checks each frame written to RX: header F1 1F FF FF, the length at
 * 6-7, the check byte, the F2 2F tail, its own name and password. readBusiness gets its 16 waybill
 * fields back, readSet its settings for the ids asked, open and close move its lock, writeBusiness
 * is kept; a frame that fails a check gets no answer. The link comes up, and answers go out as
 * 20-byte TX notifications (once the app has turned them on), on the main looper.
 */
public class DispatchBox {

    private static final int[] FIELD_WIDTHS = {20, 10, 30, 30, 30, 9, 10, 10, 10, 5, 5, 5, 5, 1, 8, 8};
    private static final Charset GBK = Charset.forName("GBK");

    public final String name;
    public final String address;
    public final String password;
    public final String[] waybill;
    /** Setting code to content, answered to readSet in this order. */
    public final Map<Integer, byte[]> settings = new LinkedHashMap<>();
    public boolean lockOpen;
    /** The last frame that passed every check. */
    public byte[] lastFrame;

    private final BluetoothDevice device;
    private BluetoothGatt gatt;
    private BluetoothGattCallback appCallback;
    private BluetoothGattCharacteristic txChar;
    private boolean notifying;
    private byte[] received = new byte[0];

    public DispatchBox(String name, String address, String password, String... waybill) {
        this.name = name;
        this.address = address;
        this.password = password;
        this.waybill = waybill;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::onConnect);
    }

    /** Answers every LE scan running now. */
    public void advertise() {
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks()) {
            callback.onLeScan(device, -60, new byte[0]);
        }
    }

    private void onConnect(BluetoothGatt newGatt) {
        gatt = newGatt;
        ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
        appCallback = shadowGatt.getGattCallback();
        BluetoothGattService service = new BluetoothGattService(UartService.RX_SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic rxChar = new BluetoothGattCharacteristic(UartService.RX_CHAR_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        txChar = new BluetoothGattCharacteristic(UartService.TX_CHAR_UUID, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        txChar.addDescriptor(new BluetoothGattDescriptor(UartService.CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(rxChar);
        service.addCharacteristic(txChar);
        shadowGatt.addDiscoverableService(service);
        shadowGatt.allowCharacteristicNotification(txChar);
        shadowGatt.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                appCallback.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                appCallback.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                notifying = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                appCallback.onDescriptorWrite(g, descriptor, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
                receive(characteristic.getValue());
                appCallback.onCharacteristicWrite(g, characteristic, status);
            }
        });
        // as on a phone, the link comes up after connectGatt has returned
        new Handler(Looper.getMainLooper()).post(() -> shadowGatt.notifyConnection(address));
    }

    private void receive(byte[] piece) {
        byte[] joined = Arrays.copyOf(received, received.length + piece.length);
        System.arraycopy(piece, 0, joined, received.length, piece.length);
        received = joined;
        if (received.length < 8 || received.length < length(received) + 11) {
            return;
        }
        byte[] frame = Arrays.copyOf(received, length(received) + 11);
        received = new byte[0];
        handle(frame);
    }

    private void handle(byte[] frame) {
        int len = length(frame);
        if ((frame[0] & 0xFF) != 0xF1 || frame[1] != 0x1F || (frame[2] & 0xFF) != 0xFF || (frame[3] & 0xFF) != 0xFF
                || (frame[len + 9] & 0xFF) != 0xF2 || frame[len + 10] != 0x2F
                || (frame[len + 8] & 0xFF) != checkByte(frame, 2, len + 6)) {
            return;
        }
        int command = (frame[4] & 0xFF) << 8 | (frame[5] & 0xFF);
        if (command == 0x0300) {
            // open and close: a 6-byte lock id at 8, an 8-byte password at 14, the action at 22
            if (!Arrays.equals(Arrays.copyOfRange(frame, 8, 14), Arrays.copyOf(name.getBytes(), 6))
                    || !Arrays.equals(Arrays.copyOfRange(frame, 14, 22), Arrays.copyOf(password.getBytes(), 8))) {
                return;
            }
            lastFrame = frame;
            if (frame[22] == 0x30 || frame[22] == 0x31) {
                lockOpen = frame[22] == 0x30;
            }
            return;
        }
        // the others: the name in 9 UTF-8 bytes at 8, the password in 8 GBK bytes at 17
        if (!Arrays.equals(Arrays.copyOfRange(frame, 8, 17), Arrays.copyOf(name.getBytes(StandardCharsets.UTF_8), 9))
                || !Arrays.equals(Arrays.copyOfRange(frame, 17, 25), Arrays.copyOf(password.getBytes(GBK), 8))) {
            return;
        }
        lastFrame = frame;
        if (command == 0x0901) {
            answer(command, waybillBytes());
        } else if (command == 0x0402) {
            answer(command, settingBytes(Arrays.copyOfRange(frame, 26, 26 + (frame[25] & 0xFF))));
        }
    }

    private byte[] waybillBytes() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < FIELD_WIDTHS.length; i++) {
            out.write(Arrays.copyOf(waybill[i].getBytes(GBK), FIELD_WIDTHS[i]), 0, FIELD_WIDTHS[i]);
        }
        return out.toByteArray();
    }

    private byte[] settingBytes(byte[] ids) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int count = 0;
        for (Map.Entry<Integer, byte[]> setting : settings.entrySet()) {
            for (byte id : ids) {
                if ((id & 0xFF) == setting.getKey()) {
                    out.write(setting.getKey());
                    out.write(setting.getValue().length);
                    out.write(setting.getValue(), 0, setting.getValue().length);
                    count++;
                }
            }
        }
        byte[] entries = out.toByteArray();
        byte[] payload = new byte[entries.length + 1];
        payload[0] = (byte) count;
        System.arraycopy(entries, 0, payload, 1, entries.length);
        return payload;
    }

    /** Frames the payload as the app's frames are framed and notifies it in 20-byte pieces. */
    private void answer(int command, byte[] payload) {
        final byte[] frame = new byte[payload.length + 11];
        frame[0] = (byte) 0xF1;
        frame[1] = 0x1F;
        frame[2] = (byte) 0xFF;
        frame[3] = (byte) 0xFF;
        frame[4] = (byte) (command >> 8);
        frame[5] = (byte) command;
        frame[6] = (byte) (payload.length >> 8);
        frame[7] = (byte) payload.length;
        System.arraycopy(payload, 0, frame, 8, payload.length);
        frame[payload.length + 8] = (byte) checkByte(frame, 2, payload.length + 6);
        frame[payload.length + 9] = (byte) 0xF2;
        frame[payload.length + 10] = 0x2F;
        Handler handler = new Handler(Looper.getMainLooper());
        for (int start = 0; start < frame.length && notifying; start += 20) {
            final byte[] piece = Arrays.copyOfRange(frame, start, Math.min(start + 20, frame.length));
            handler.post(() -> {
                txChar.setValue(piece);
                appCallback.onCharacteristicChanged(gatt, txChar, piece);
            });
        }
    }

    private static int length(byte[] frame) {
        return (frame[6] & 0xFF) << 8 | (frame[7] & 0xFF);
    }

    /** Sum of count bytes from start, negated mod 256; values above F0 are lowered by 10. */
    private static int checkByte(byte[] frame, int start, int count) {
        int sum = 0;
        for (int i = start; i < start + count; i++) {
            sum += frame[i] & 0xFF;
        }
        int check = (256 - sum % 256) % 256;
        return check > 0xF0 ? check - 0x10 : check;
    }
}
