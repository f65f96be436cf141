package com.selvenia.i_tmselecdispatchtool;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.selvenia.i_tmselecdispatchtool.activity.UartService;
import com.selvenia.i_tmselecdispatchtool.stubs.PhoneHost;
import com.selvenia.i_tmselecdispatchtool.stubs.UpdateServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/** A phone with its permissions granted, whose version check finds no update unless a test says so. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    private UpdateServer noUpdateServer;
    private final List<ActivityController<?>> openScreens = new ArrayList<>();

    @Before
    public void startPhone() throws Exception {
        PhoneHost.start();
        PhoneHost.grantAll();
        noUpdateServer = new UpdateServer(0, null, "", new byte[0]);
        Constants.VERSIONURL = noUpdateServer.versionUrl();
    }

    /** Closes what the test opened, so no screen of it is left on the event bus for the next. */
    @After
    public void closeScreens() {
        for (ActivityController<?> screen : openScreens) {
            screen.pause().stop().destroy();
        }
        noUpdateServer.stop();
    }

    <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        openScreens.add(controller);
        return controller.get();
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
