/*
 * Drives the app's update flow against UpdateServer, which is built with a force flag, release
 * notes, an optional link and the APK bytes, and which VERSIONURL points at before the main screen
 * opens. The screen's version check shows a prompt with the notes and size. Its ok button opens a
 * progress dialog that downloads the APK into MSAVEITMSPATH under APKNAME, followed by an install
 * prompt whose ok button starts the package installer. A forced update hides cancel, a failed
 * download toasts and prompts again, and a link that is not http prompts nothing.
 */
package com.selvenia.i_tmselecdispatchtool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selvenia.i_tmselecdispatchtool.activity.MainActivity;
import com.selvenia.i_tmselecdispatchtool.customview.AlertDialogAddDetails;
import com.selvenia.i_tmselecdispatchtool.customview.InstallApkAlertDialog;
import com.selvenia.i_tmselecdispatchtool.customview.UpdateAPKAlertDialog;
import com.selvenia.i_tmselecdispatchtool.stubs.PhoneHost;
import com.selvenia.i_tmselecdispatchtool.stubs.UpdateServer;
import com.selvenia.i_tmselecdispatchtool.utils.ZKShareFileUtil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

public class UpdateTest extends AppTest {

    /**
     * 300 KB, which the prompt and the progress dialog show as 300.00KB.
     */
    private final byte[] apk = new byte[300 * 1024];
    private UpdateServer updateServer;

    private MainActivity openMainScreen(int forceFlag, String appLink) throws Exception {
        // A fixed seed gives the same bytes on each run; the array is filled before the server
        // gets it, and after the download it is compared with the saved file.
        new Random(7).nextBytes(apk);
        updateServer = new UpdateServer(forceFlag, "修复已知问题", appLink, apk);
        Constants.VERSIONURL = updateServer.versionUrl();
        return open(MainActivity.class, null);
    }

    @After
    public void stopServer() {
        updateServer.stop();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Downloads through the prompt's ok button and returns the install prompt. */
    private InstallApkAlertDialog download(AlertDialogAddDetails prompt) throws Exception {
        prompt.findViewById(R.id.alertOkBtn).performClick();
        UpdateAPKAlertDialog progress = awaitDialog(UpdateAPKAlertDialog.class);
        // The size text shows the total size followed by a slash.
        assertEquals("300.00KB/", text(progress, R.id.updateApkSizeTv));
        InstallApkAlertDialog install = awaitDialog(InstallApkAlertDialog.class);
        // The install prompt appears only after the download completes: the progress dialog is
        // closed at 100, and the file holds exactly the served bytes.
        assertFalse(progress.isShowing());
        assertEquals(100, ((ProgressBar) progress.findViewById(R.id.updateApkProgressBar)).getProgress());
        assertArrayEquals(apk, Files.readAllBytes(new File(Constants.MSAVEITMSPATH, Constants.APKNAME).toPath()));
        return install;
    }

    @Test
    public void aNewVersionIsPromptedDownloadedAndHandedToTheInstaller() throws Exception {
        MainActivity main = openMainScreen(0, null);
        AlertDialogAddDetails prompt = awaitDialog(AlertDialogAddDetails.class);
        assertEquals("有新版本啦...\n修复已知问题\n安装包大小：300.00KB",
                text(prompt, R.id.alertMessageTv));
        assertEquals("稍后再说", text(prompt, R.id.alertCancelBtn));
        assertEquals("立即更新", text(prompt, R.id.alertOkBtn));

        InstallApkAlertDialog install = download(prompt);
        assertEquals("立即安裝", text(install, R.id.alertOkBtn));
        install.findViewById(R.id.alertOkBtn).performClick();
        // The installer is asked to view the saved file with the APK MIME type.
        Intent installer = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals(new File(Constants.MSAVEITMSPATH, Constants.APKNAME).getPath(), installer.getData().getPath());
    }

    @Test
    public void aForcedUpdateHasNoCancelAndCancellingTheInstallClosesTheScreen() throws Exception {
        MainActivity main = openMainScreen(1, null);
        AlertDialogAddDetails prompt = awaitDialog(AlertDialogAddDetails.class);
        assertTrue(text(prompt, R.id.alertMessageTv).startsWith("有新版本啦,请务必下载最新版本！"));
        // With force flag 1 the cancel button is gone, so the update can't be put off.
        assertEquals(View.GONE, prompt.findViewById(R.id.alertCancelBtn).getVisibility());
        // the size probe stores the force flag just after it sends the prompt
        PhoneHost.idleUntil(() -> ZKShareFileUtil.getInstance().getInt(Constants.ISFORCEUPDATE, 0) == 1);

        InstallApkAlertDialog install = download(prompt);
        // Cancelling the install under a forced update finishes the main screen.
        install.findViewById(R.id.alertCancelBtn).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void aFailedDownloadClosesTheProgressAndPromptsAgain() throws Exception {
        openMainScreen(0, null);
        AlertDialogAddDetails prompt = awaitDialog(AlertDialogAddDetails.class);
        // Stopping the server before ok is clicked makes the download fail.
        updateServer.stop();
        prompt.findViewById(R.id.alertOkBtn).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof UpdateAPKAlertDialog);
        // The prompt is shown again once the failure is handled, with the progress dialog gone.
        PhoneHost.idleUntil(prompt::isShowing);
        assertFalse(progress.isShowing());
        assertEquals("下载失败，请重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLinkThatIsNotHttpPromptsNothingAndStoresAnEmptyLink() throws Exception {
        // A link stored earlier is overwritten with an empty one when the new link is not http.
        ZKShareFileUtil.getInstance().putString(Constants.UPDATEURL, "http://127.0.0.1:1/old.apk");
        openMainScreen(0, "ftp://127.0.0.1/app.apk");
        PhoneHost.idleUntil(() -> ZKShareFileUtil.getInstance().getString(Constants.UPDATEURL, null).isEmpty());
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialogAddDetails);
    }
}
