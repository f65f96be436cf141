/*
 * Runs the splash and main screens under Robolectric. The splash removes a file left in the cache
 * directory. Once its permission request is answered and its delay passes, it finishes and starts
 * MainActivity. A refused permission instead shows a dialog: its positive button opens the app's
 * settings page, and its negative button toasts and closes the splash. The main screen needs two
 * backPage calls to exit, closes the splash along with itself, and toasts when the network is
 * lost; TextManager and ZKToastUtil are checked on their own.
 */
package com.selvenia.i_tmselecdispatchtool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.widget.TextView;
import android.widget.Toast;

import com.selvenia.i_tmselecdispatchtool.activity.MainActivity;
import com.selvenia.i_tmselecdispatchtool.activity.TextManager;
import com.selvenia.i_tmselecdispatchtool.activity.WelcomeActivity;
import com.selvenia.i_tmselecdispatchtool.stubs.PhoneHost;
import com.selvenia.i_tmselecdispatchtool.utils.ZKToastUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

public class LaunchTest extends AppTest {

    @Test
    public void splashClearsTheCacheAndOpensTheMainScreen() throws Exception {
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "old.tmp");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[2048]);
        }
        WelcomeActivity welcome = open(WelcomeActivity.class, null);
        assertFalse(cached.exists());
        // Nothing is started while the splash is still showing; MainActivity follows only once the
        // splash finishes.
        assertNull(shadowOf(welcome).peekNextStartedActivity());

        PhoneHost.idleUntil(welcome::isFinishing);
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aRefusedPermissionOffersTheSettingsPageAndCancelClosesTheSplash() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WelcomeActivity welcome = open(WelcomeActivity.class, null);
        // Storage is refused here, and that refusal is what brings up the settings dialog checked
        // below.
        PhoneHost.answerPermissions(welcome, false);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Clears the activities started earlier, so the next check sees only the intent started by
        // the positive button.
        shadowOf(welcome).clearNextStartedActivities();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent settings = shadowOf(welcome).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + welcome.getPackageName(), settings.getDataString());

        // The same dialog is still reachable after the positive click, and its negative button
        // ends the splash without starting MainActivity.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("请允许存储权限和位置权限,否则应用程序无法运行", ShadowToast.getTextOfLatestToast());
        PhoneHost.idleUntil(welcome::isFinishing);
        assertNull(shadowOf(welcome).getNextStartedActivity());
    }

    @Test
    public void aGrantedRequestGoesOnToTheMainScreen() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        WelcomeActivity welcome = open(WelcomeActivity.class, null);
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, shadowOf(welcome).getLastRequestedPermission().requestedPermissions[0]);
        // The request asks only for the one denied permission.
        assertEquals(1, shadowOf(welcome).getLastRequestedPermission().requestedPermissions.length);

        PhoneHost.answerPermissions(welcome, true);
        PhoneHost.idleUntil(welcome::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void exitClosesEveryOpenScreenAndALostNetworkIsTold() throws Exception {
        WelcomeActivity welcome = open(WelcomeActivity.class, null);
        MainActivity main = open(MainActivity.class, null);
        // With back type 2, the first backPage only shows the exit tip. The second finishes this
        // screen and also the splash opened before it.
        main.setBackType(2);
        main.backPage();
        assertEquals(main.getString(R.string.tip_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.backPage();
        assertTrue(main.isFinishing());
        assertTrue(welcome.isFinishing());

        ConnectivityManager manager = (ConnectivityManager) main.getSystemService(ConnectivityManager.class);
        // The screen reports a lost network when there is no active network and a connectivity
        // broadcast arrives.
        shadowOf(manager).setActiveNetworkInfo(null);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertEquals("网络已断开，请连接可用网络", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void copiedTextPastesTrimmedAndTheToastDialogShowsItsMessage() {
        // An empty clipboard pastes as an empty string, and pasted text comes back with its outer
        // spaces removed.
        assertEquals("", TextManager.pasteText(RuntimeEnvironment.getApplication()));
        TextManager.copyText(RuntimeEnvironment.getApplication(), "  运单 PD123  ");
        assertEquals("运单 PD123", TextManager.pasteText(RuntimeEnvironment.getApplication()));

        ZKToastUtil.getInstatnce().showToastDialog("开锁成功", R.color.toast_bg);
        Toast toast = ShadowToast.getLatestToast();
        // The message is shown in the txtHint view of the toast's own layout.
        assertEquals("开锁成功", ((TextView) toast.getView().findViewById(R.id.txtHint)).getText().toString());
    }
}
