package com.selvenia.i_tmselecdispatchtool.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;

import com.selvenia.i_tmselecdispatchtool.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start (not a test): runs the app on Robolectric, its host, as a phone would. Robolectric
 * creates AppApplication from the manifest, the launcher activity that the manifest names is
 * launched, its permission request is granted as a user would, and after the splash delay the
 * main screen opens; its version check goes to the stand-in UpdateServer. Each screen's activity
 * and texts are printed. Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        PhoneHost.start();
        UpdateServer updateServer = new UpdateServer(0, "修复已知问题", null, new byte[300 * 1024]);
        Constants.VERSIONURL = updateServer.versionUrl();
        Application app = RuntimeEnvironment.getApplication();
        Activity welcome = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        PhoneHost.answerPermissions(welcome, true);
        PhoneHost.idleUntil(welcome::isFinishing);
        launch(shadowOf(app).getNextStartedActivity());
        PhoneHost.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("对话框: " + PhoneHost.texts(dialog.getWindow().getDecorView()));
        updateServer.stop();
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        System.out.println(screen.getSimpleName() + ": " + PhoneHost.texts(activity.getWindow().getDecorView()));
        return activity;
    }
}
