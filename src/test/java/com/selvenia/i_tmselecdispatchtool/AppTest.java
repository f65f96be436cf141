package com.selvenia.i_tmselecdispatchtool;

import android.app.Dialog;

import com.selvenia.i_tmselecdispatchtool.activity.UartService;
import com.selvenia.i_tmselecdispatchtool.stubs.PhoneHost;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/** A phone with its permissions granted; the version check goes nowhere unless a test says so. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void startPhone() throws Exception {
        PhoneHost.start();
        PhoneHost.grantAll();
        Constants.VERSIONURL = "http://127.0.0.1:1/version";
    }

    static <T extends Dialog> T awaitDialog(Class<T> type) throws InterruptedException {
        PhoneHost.idleUntil(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return type.cast(ShadowDialog.getLatestDialog());
    }

    /** Keeps what the app writes to the box instead of sending it. */
    static class RecordingUart extends UartService {
        final List<byte[]> writes = new ArrayList<>();

        @Override
        public void writeRXCharacteristic(byte[] value) {
            writes.add(value);
        }

        byte[] joined() {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (byte[] write : writes) {
                out.write(write, 0, write.length);
            }
            return out.toByteArray();
        }
    }
}
