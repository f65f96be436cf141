package com.selvenia.i_tmselecdispatchtool.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvenia.i_tmselecdispatchtool.activity.UartService;
import com.selvenia.i_tmselecdispatchtool.manager.ZKITmsManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * Stand-in for the phone that hosts the app on Robolectric: its external storage is mounted (and
 * the app's folders made, as AppApplication does at start on a phone), Bluetooth is on,
 * bindService reaches UartService, a permission request is answered as a user would, and the
 * main looper is run while other threads work.
 */
public class PhoneHost {

    public static void start() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ZKITmsManager.getInstance().createAppDir();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Application app = RuntimeEnvironment.getApplication();
        UartService uartService = Robolectric.setupService(UartService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UartService.class), uartService.onBind(null));
    }

    /** Grants every permission the manifest asks for, as a user does in the settings page. */
    public static void grantAll() throws PackageManager.NameNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    /** Answers the activity's last permission request as a user would, granting or refusing all. */
    public static void answerPermissions(Activity activity, boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (grant) {
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        }
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** Runs the main looper until the condition holds, for at most 20 seconds. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The texts a screen shows, one visible TextView (or Button) each, in layout order. */
    public static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            return text.length() > 0 ? "[" + text + "]" : "";
        }
        StringBuilder builder = new StringBuilder();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                builder.append(texts(group.getChildAt(i)));
            }
        }
        return builder.toString();
    }
}
