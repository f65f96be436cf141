/*
 * Checks the main screen's web view. It loads WEBURL with BaseActivity.MyWebChromeClient, and its
 * WebViewClient shows the loading dialog when a page starts and hides it when the page finishes. A
 * page's file request opens a choice dialog, with item 0 for the camera and item 1 for the
 * gallery. The result goes back through the page's callback, which here adds to answers. A
 * cancelled choice, a cancelled picker or a refused camera permission answers null. A geolocation
 * prompt grants on OK and refuses on cancel, without retaining either choice.
 */
package com.selvenia.i_tmselecdispatchtool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selvenia.i_tmselecdispatchtool.activity.MainActivity;
import com.selvenia.i_tmselecdispatchtool.baseactivity.BaseActivity;
import com.selvenia.i_tmselecdispatchtool.customview.ZKProgressDialog;
import com.selvenia.i_tmselecdispatchtool.stubs.PhoneHost;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

public class WebPageTest extends AppTest {

    private MainActivity main;
    private WebView webView;
    private WebChromeClient chromeClient;
    /**
     * Each value passed to the page's file callback, in order; answers::add serves as that
     * callback.
     */
    private final List<Uri[]> answers = new ArrayList<>();

    @Before
    public void openMainScreen() {
        main = open(MainActivity.class, null);
        webView = main.findViewById(R.id.webView);
        chromeClient = shadowOf(webView).getWebChromeClient();
    }

    /** A page asks for a file; the choice dialog's item is picked; returns the activity started. */
    private ShadowActivity.IntentForResult chooseFile(int item) {
        // No FileChooserParams are given; the app's own dialog decides between camera and gallery.
        chromeClient.onShowFileChooser(webView, answers::add, null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        return shadowOf(main).getNextStartedActivityForResult();
    }

    @Test
    public void thePageLoadsWithItsClientsAndUploadsComeBackToIt() {
        assertEquals(Constants.WEBURL, shadowOf(webView).getLastLoadedUrl());
        assertTrue(chromeClient instanceof BaseActivity.MyWebChromeClient);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageStarted(webView, Constants.WEBURL, null);
        ZKProgressDialog loading = (ZKProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        client.onPageFinished(webView, Constants.WEBURL);
        assertFalse(loading.isShowing());

        ShadowActivity.IntentForResult gallery = chooseFile(1);
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/5");
        shadowOf(main).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // The picked URI reaches the page as a one-element array.
        assertArrayEquals(new Uri[]{picked}, answers.get(0));

        ShadowActivity.IntentForResult camera = chooseFile(0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera is handed an output URI under IMAGE_DIR.
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertTrue(photo.getPath(), photo.getPath().startsWith(Constants.IMAGE_DIR));
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // The camera returns no data, yet the page still gets the output URI that was handed to
        // the camera.
        assertArrayEquals(new Uri[]{photo}, answers.get(1));
    }

    @Test
    public void cancellingAChoiceOrThePickerOrRefusingTheCameraAnswersThePageWithNull() {
        chromeClient.onShowFileChooser(webView, answers::add, null);
        // Cancelling the choice dialog answers null before any activity starts.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult gallery = chooseFile(1);
        shadowOf(main).receiveResult(gallery.intent, Activity.RESULT_CANCELED, null);

        shadowOf(main.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        // With the camera denied, choosing the camera asks for the permission, and refusing it
        // answers null.
        chooseFile(0);
        PhoneHost.answerPermissions(main, false);

        // Each of the three dead ends answers exactly once.
        assertEquals(3, answers.size());
        assertNull(answers.get(0));
        assertNull(answers.get(1));
        assertNull(answers.get(2));
    }

    @Test
    public void theLocationPromptGrantsOnOkAndRefusesOnCancel() {
        List<String> decisions = new ArrayList<>();
        for (int button : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            chromeClient.onGeolocationPermissionsShowPrompt("http://dispatch.example",
                    (origin, allow, retain) -> decisions.add(origin + " " + allow + " " + retain));
            AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("http://dispatch.example 请求获取您的位置信息", shadowOf(prompt).getMessage().toString());
            prompt.getButton(button).performClick();
            ShadowLooper.idleMainLooper();
        }
        // OK grants and cancel refuses; retain is false both times.
        assertEquals("[http://dispatch.example true false, http://dispatch.example false false]", decisions.toString());
    }
}
