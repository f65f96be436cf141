/*
 * Drives the Bluetooth screen with PhoneHost and a DispatchBox that advertises as TB0001 and
 * answers with the WAYBILL fields. Setup starts from MainActivity's scan button, so MainfActivity
 * opens from the intent the app itself builds, and the box has already been found. Two tests cover
 * the full read up to DeviceInfoActivity and the refusal when no password is typed. The other two
 * call BlueToothCummunication directly to check the request bytes and the parsing of a short
 * reply.
 */
package com.selvenia.i_tmselecdispatchtool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selvenia.i_tmselecdispatchtool.activity.DeviceInfoActivity;
import com.selvenia.i_tmselecdispatchtool.activity.MainActivity;
import com.selvenia.i_tmselecdispatchtool.activity.MainfActivity;
import com.selvenia.i_tmselecdispatchtool.blueToothTool.BlueToothCummunication;
import com.selvenia.i_tmselecdispatchtool.blueToothTool.DataUtils;
import com.selvenia.i_tmselecdispatchtool.stubs.DispatchBox;
import com.selvenia.i_tmselecdispatchtool.stubs.PhoneHost;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.Charset;
import java.util.Arrays;

public class BluetoothTest extends AppTest {

    /**
     * Sixteen fields in display order. The two empty ones, receiving tare and receiving gross, are
     * expected to show as 暂无信息.
     */
    private static final String[] WAYBILL = {"PD20261217001", "RW0001", "华东供货公司", "西城收货站", "顺达运输",
            "沪A12345", "张师傅", "钢材", "板材", "1200", "5600", "", "", "1", "地磅", "手工"};

    private DispatchBox box;
    private MainfActivity screen;
    private ListView deviceList;

    @Before
    public void openBluetoothScreen() {
        // The box's name, address, password and fields. The first test types the same password.
        box = new DispatchBox("TB0001", "00:11:22:33:44:55", "12345678", WAYBILL);
        MainActivity main = open(MainActivity.class, null);
        main.findViewById(R.id.scanBtn).performClick();
        Intent scan = shadowOf(main).getNextStartedActivity();
        assertEquals(MainfActivity.class.getName(), scan.getComponent().getClassName());
        screen = open(MainfActivity.class, scan);
        // Idling lets UartService bind and the scan start before the box advertises. Idling again
        // runs the UI update that adds the box to the list.
        ShadowLooper.idleMainLooper();
        box.advertise();
        ShadowLooper.idleMainLooper();
        deviceList = screen.findViewById(R.id.deviceListView);
    }

    @Test
    public void aPickedBoxsWaybillIsReadAndListed() throws Exception {
        assertEquals(1, deviceList.getAdapter().getCount());
        assertEquals("TB0001", deviceList.getAdapter().getItem(0));
        ((EditText) screen.findViewById(R.id.devicePwdEt)).setText("12345678");
        // The click opens the GATT link, and the box answers through the service callbacks.
        shadowOf(deviceList).performItemClick(0);
        // the reply comes as 11 notifications: the screen waits for the whole frame
        for (int i = 0; i < 10; i++) {
            // After these ten tasks the reply is not complete yet, so DeviceInfoActivity must not
            // have started. This shows the pieces are joined before parsing.
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertNull(shadowOf(screen).peekNextStartedActivity());
        // Idles until the last piece arrives and the screen starts DeviceInfoActivity.
        PhoneHost.idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);

        Intent info = shadowOf(screen).getNextStartedActivity();
        assertEquals(DeviceInfoActivity.class.getName(), info.getComponent().getClassName());
        DeviceInfoActivity infoScreen = open(DeviceInfoActivity.class, info);
        assertEquals("运单信息如下", ((TextView) infoScreen.findViewById(R.id.common_title_tv_title)).getText().toString());
        ListView rows = infoScreen.findViewById(R.id.myDetailInfoListView);
        // One row for each of the 16 WAYBILL fields.
        assertEquals(16, rows.getAdapter().getCount());
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            shown.append(((TextView) row.findViewById(R.id.info_id)).getText())
                    .append(((TextView) row.findViewById(R.id.info_detail)).getText()).append('|');
        }
        // Each row is its label followed by its value, joined with '|', so order and text are
        // checked in one comparison.
        assertEquals("派单编号:PD20261217001|任务编号:RW0001|发货单位:华东供货公司|收货单位:西城收货站|运输单位:顺达运输|"
                + "车牌:沪A12345|司机:张师傅|运输货物:钢材|品类:板材|发货皮重:1200|发货毛重:5600|收货皮重:暂无信息|"
                + "收货毛重:暂无信息|任务状态字:1|发货数据来源:地磅|收货数据来源:手工|", shown.toString());
    }

    @Test
    public void withoutAPasswordNothingIsSent() {
        // No password was typed, so the tap must stop at the hint.
        shadowOf(deviceList).performItemClick(0);
        ShadowLooper.idleMainLooper();
        assertEquals("请输入盒子密码", ShadowToast.getTextOfLatestToast());
        // No GATT link was opened for the box's address, and the box received no frame.
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(box.address)).getBluetoothGatts().isEmpty());
        assertNull(box.lastFrame);
    }

    @Test
    public void theReadBusinessFrameIsBuiltAndSentIn20BytePieces() throws Exception {
        // RecordingUart keeps the writes, so no link is needed.
        RecordingUart uart = new RecordingUart();
        new BlueToothCummunication("TB0001", "12345678", uart).SendHHdCmd("readBusiness", "TB0001", "12345678");
        // The expected 56 hex digits are 28 bytes, sent as one 20-byte write and one 8-byte write.
        assertEquals(2, uart.writes.size());
        assertEquals(20, uart.writes.get(0).length);
        assertEquals("F11FFFFF090100115442303030310000003132333435363738ECF22F", DataUtils.bytes2HexString(uart.joined()));
    }

    @Test
    public void aShortReplyKeepsOnlyTheFieldsThatFit() throws Exception {
        // 50 bytes: an 8-byte header, a 20-byte slot holding PD01, a 10-byte slot holding 任务, and
        // 12 trailing bytes.
        byte[] reply = new byte[8 + 20 + 10 + 12];
        System.arraycopy("PD01".getBytes(Charset.forName("GBK")), 0, reply, 8, 4);
        // GBK gives 任务 four bytes, filling offsets 28 to 31.
        System.arraycopy("任务".getBytes(Charset.forName("GBK")), 0, reply, 28, 4);
        // The 12 bytes of 'x' are expected to produce no entry, so the list stops after the second
        // field.
        Arrays.fill(reply, 38, reply.length, (byte) 'x');
        BlueToothCummunication cummunication = new BlueToothCummunication("TB0001", "12345678", new RecordingUart());
        cummunication.setLockBytes(reply);
        cummunication.checkInformation();
        // The zero bytes after PD01 and 任务 are expected to be left out of the values.
        assertEquals(Arrays.asList("PD01", "任务"), cummunication.infoList);
    }
}
