/*
 * Checks the app's Bluetooth command path against DispatchBox, which runs on Robolectric's
 * Bluetooth shadows, and against RecordingUart, whose writes list and joined() hold what was sent.
 * The first test connects UartService to the box and sends open, close and writeBusiness through
 * BlueToothCummunication. It then sends a readSet frame, gathers the notified reply and decodes it
 * with checkSettings. The other tests compare exact hex frames, how they split into 20-byte
 * writes, zero padding of short names and passwords, and how checkSettings treats entries cut
 * short.
 */
package com.selvenia.i_tmselecdispatchtool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selvenia.i_tmselecdispatchtool.activity.BlueToothReadSettings;
import com.selvenia.i_tmselecdispatchtool.activity.UartService;
import com.selvenia.i_tmselecdispatchtool.blueToothTool.BlueToothCummunication;
import com.selvenia.i_tmselecdispatchtool.blueToothTool.DataUtils;
import com.selvenia.i_tmselecdispatchtool.stubs.DispatchBox;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BoxCommandsTest extends AppTest {

    private static final String NAME = "TB0001";
    private static final String PASSWORD = "12345678";

    @Test
    public void commandsReachTheBoxAndItsSettingsComeBackDecoded() throws Exception {
        DispatchBox box = new DispatchBox(NAME, "00:11:22:33:44:66", PASSWORD, new String[16]);
        // Setting 1 is expected back as 12345678901: these six bytes read as the hex digits
        // 012345678901, without the leading zero.
        box.settings.put(1, new byte[]{0x01, 0x23, 0x45, 0x67, (byte) 0x89, 0x01});
        box.settings.put(3, "调度箱".getBytes(Charset.forName("GBK")));
        box.settings.put(6, new byte[]{0x01, 0x2C});
        // Setting 2 is not among the ids the readSet frame asks for (01 03 05 06 08 09 0A 0B 11 13
        // 14 15 23 26 35 36), so the box leaves it out of its reply and the expected list has no
        // entry for it.
        box.settings.put(2, new byte[]{0x00, 0x09});
        box.settings.put(35, new byte[]{0x05});
        box.settings.put(38, "V1.2".getBytes(StandardCharsets.US_ASCII));
        box.settings.put(53, "箱A".getBytes(StandardCharsets.UTF_8));
        UartService service = Robolectric.setupService(UartService.class);
        final List<String> ready = new ArrayList<>();
        final ByteArrayOutputStream reply = new ByteArrayOutputStream();
        service.setUartListener(new UartService.UartListener() {
            @Override
            public void onUartReady() {
                ready.add("ready");
            }

            @Override
            public void onUartData(byte[] data) {
                reply.write(data, 0, data.length);
            }
        });
        service.connect(box.address);
        // The box posts the link coming up to the main looper, so idling runs the connection and
        // the callbacks after it; exactly one ready must result.
        ShadowLooper.idleMainLooper();
        assertEquals(1, ready.size());

        BlueToothCummunication cummunication = new BlueToothCummunication(NAME, PASSWORD, service);
        cummunication.SendHHdCmd("open", NAME, PASSWORD);
        // No idling is needed before this check; byte 22 of the frame is 0x30 to open and 0x31 to
        // close.
        assertTrue(box.lockOpen);
        cummunication.SendHHdCmd("close", NAME, PASSWORD);
        assertFalse(box.lockOpen);
        cummunication.SendHHdCmd("writeBusiness", NAME, PASSWORD);
        // 224 bytes are the 213-byte (0xD5) payload plus 11 bytes of header, command, length,
        // check byte and tail.
        assertEquals(224, box.lastFrame.length);
        assertEquals(0x0902, (box.lastFrame[4] << 8) | box.lastFrame[5]);

        BlueToothReadSettings.creat16BytesForBlueTooth("readSet", NAME, PASSWORD, service);
        // The reply comes as 20-byte notifications posted to the main looper, so idling gathers
        // all of them in reply before decoding.
        ShadowLooper.idleMainLooper();
        cummunication.setLockBytes(reply.toByteArray());
        cummunication.checkSettings();
        assertEquals(Arrays.asList("12345678901", "调度箱", "300", "5", "V1.2", "箱A"), cummunication.infoSettingsList);
    }

    private static String frame(String command, RecordingUart uart) throws Exception {
        BlueToothReadSettings.creat16BytesForBlueTooth(command, NAME, PASSWORD, uart);
        return DataUtils.bytes2HexString(uart.joined());
    }

    @Test
    public void eachCommandsBytesAndCheckByteGoOutIn20BytePieces() throws Exception {
        RecordingUart open = new RecordingUart();
        new BlueToothCummunication(NAME, PASSWORD, open).SendHHdCmd("open", NAME, PASSWORD);
        // Header F11FFFFF, command 0300, length 000F, name 544230303031, password
        // 3132333435363738, action 30, check C5, tail F22F. Bytes 2 through 22 sum to 1339; 1339
        // mod 256 is 59, and 256 - 59 = 197 = C5.
        assertEquals("F11FFFFF0300000F544230303031313233343536373830C5F22F", DataUtils.bytes2HexString(open.joined()));
        assertEquals(Arrays.asList(20, 6), Arrays.asList(open.writes.get(0).length, open.writes.get(1).length));

        RecordingUart readSet = new RecordingUart();
        // Length 0x22 = 34 covers the name padded to 9 bytes, the 8-byte password, a count of 0x10
        // and 16 ids; 45 bytes in all, so three writes.
        assertEquals("F11FFFFF040200225442303030310000003132333435363738100103050608090A0B111314152326353699F22F",
                frame("readSet", readSet));
        assertEquals(3, readSet.writes.size());
        assertEquals("F11FFFFF090100115442303030310000003132333435363738ECF22F", frame("readBusiness", new RecordingUart()));

        RecordingUart write = new RecordingUart();
        String writeBusiness = frame("writeBusiness", write);
        // 224 bytes make eleven 20-byte writes and a last one of 4.
        assertEquals(12, write.writes.size());
        assertEquals(4, write.writes.get(11).length);
        assertTrue(writeBusiness.startsWith("F11FFFFF090200D5544230303031"));
        assertTrue(writeBusiness.endsWith("27F22F"));
    }

    @Test
    public void openAndCloseWithAShortNameOrPasswordPadThemWithZeros() throws Exception {
        RecordingUart open = new RecordingUart();
        new BlueToothCummunication("TB01", "1234", open).SendHHdCmd("open", "TB01", "1234");
        // TB01 is padded to six bytes and 1234 to eight; close differs only in action 31, which
        // lowers the check byte by one, from EF to EE.
        assertEquals("F11FFFFF0300000F544230310000313233340000000030EFF22F", DataUtils.bytes2HexString(open.joined()));
        RecordingUart close = new RecordingUart();
        BlueToothReadSettings.creat16BytesForBlueTooth("close", "TB01", "1234", close);
        assertEquals("F11FFFFF0300000F544230310000313233340000000031EEF22F", DataUtils.bytes2HexString(close.joined()));
    }

    @Test
    public void checkSettingsKeepsTheEntriesBeforeATruncatedOne() {
        BlueToothCummunication cummunication = new BlueToothCummunication(NAME, PASSWORD, new RecordingUart());
        // 4 entries: code 37 (a 12-digit binary), code 41 (its text but the last byte, then that
        // byte's value), code 15 (a 1-byte number), then code 38 whose 10 bytes of text are cut off
        cummunication.setLockBytes(new byte[]{(byte) 0xF1, 0x1F, (byte) 0xFF, (byte) 0xFF, 0x04, 0x02, 0, 0,
                4, 37, 2, 0x00, 0x05, 41, 3, 'N', '3', 'E', 15, 1, 0x03, 38, 10, 'A', 'B'});
        cummunication.checkSettings();
        // 'E' is 0x45, which is 69, and 0x0005 is 101 in binary padded to 12 digits.
        assertEquals(Arrays.asList("000000000101", "N3-69", "3"), cummunication.infoSettingsList);

        BlueToothCummunication lockNumberCut = new BlueToothCummunication(NAME, PASSWORD, new RecordingUart());
        // Setting 1 with a two-byte value gives no entry, whereas the six-byte value in the first
        // test decodes.
        lockNumberCut.setLockBytes(new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 2, 0x12, 0x34});
        lockNumberCut.checkSettings();
        assertTrue(lockNumberCut.infoSettingsList.isEmpty());
    }
}
