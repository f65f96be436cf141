/*
 * Routes network response events to success or failure hooks, keeps the font configuration at its
 * defaults, and handles geolocation prompts and file uploads for WebView pages. MyWebChromeClient
 * stores the page's upload callback in mUploadMessage or mUploadCallbackAboveL and calls
 * showOptions, where the user picks camera or gallery. A permission request may come first, and
 * its answer resumes in onRequestPermissionsResult. The flow ends in onActivityResult or a
 * permission refusal, which answers the stored callback with a Uri or null and then clears it.
 */
package com.selvenia.i_tmselecdispatchtool.baseactivity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.MotionEvent;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.selvenia.i_tmselecdispatchtool.R;
import com.selvenia.i_tmselecdispatchtool.application.AppApplication;
import com.selvenia.i_tmselecdispatchtool.http.ZKResponseEvent;
import com.selvenia.i_tmselecdispatchtool.manager.FileManager;
import com.selvenia.i_tmselecdispatchtool.utils.ZKToastUtil;

public abstract class BaseActivity extends ZKAbsActivity{

    /**
     * Receives either the first element of evt.object or, when that array is null or empty,
     * evt.message, so implementations must accept both kinds of value.
     */
    public abstract void onResponseSuccess(String requestTag, Object response);

    /**
     * The default only dismisses the loading dialog held by ZKAbsActivity; overriders decide
     * whether to keep that step.
     */
    public  void onResponseFailed(ZKResponseEvent evt){

        hideLoading();
    }

    @Override
    public void onEventMainThread(Object obj) {
        if (obj instanceof ZKResponseEvent){
            ZKResponseEvent evt = (ZKResponseEvent) obj;
            System.out.println("====网络请求响应吗====" + evt.statusCode + "====返回的结果====" + evt.toString());
            // Only status 200 counts as success; every other code, including other 2xx codes, goes
            // to onResponseFailed.
            if (evt.statusCode == 200){
                if (evt.object != null && evt.object.length > 0){
                    onResponseSuccess(evt.requestTag, evt.object[0]);
                }else {
                    onResponseSuccess(evt.requestTag, evt.message);
                    System.out.println("====网络请求成功数据为空===="  + evt.statusCode);
                }
            }else {
                System.out.println("====网络请求失败响应码====" + evt.statusCode);
                onResponseFailed(evt);
            }
        }
    }


    /**
     * 设置系统字体不随着系统设置变化而变化
     */
    @Override
    public Resources getResources() {
        // A fresh Configuration reset by setToDefaults is applied on every call, so the font scale
        // stays at its default whatever the system setting is; every other field of the
        // configuration is reset along with it.
        Resources res = super.getResources();
        Configuration newConfig = new Configuration();
        newConfig.setToDefaults();
        res.updateConfiguration(newConfig, res.getDisplayMetrics());
        return res;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }


    /**
     * Used when the camera/gallery choice dialog is cancelled: it answers both pending upload
     * callbacks with null and clears them, so the page does not stay waiting for a file.
     */
    private class ReOnCancelListener implements  android.content.DialogInterface.OnCancelListener{

        @Override
        public void onCancel(DialogInterface dialogInterface) {

            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(null);
                mUploadMessage = null;
            }

            if (mUploadCallbackAboveL != null) {
                mUploadCallbackAboveL.onReceiveValue(null);
                mUploadCallbackAboveL = null;
            }
        }
    }
    public class MyWebChromeClient extends WebChromeClient {

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            //定位权限，由用户确认后授予
            final String requestOrigin = origin;
            final GeolocationPermissions.Callback permissionCallback = callback;
            // Each of the three exits (confirm, cancel button, dialog cancel) invokes the callback
            // once; the last argument false means the decision is not retained, so the origin is
            // asked again next time.
            AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
            builder.setTitle(getString(R.string.dialog_title));
            builder.setMessage(requestOrigin + " 请求获取您的位置信息");
            builder.setPositiveButton(getString(R.string.btn_sure), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    permissionCallback.invoke(requestOrigin, true, false);
                }
            });
            builder.setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    permissionCallback.invoke(requestOrigin, false, false);
                }
            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    permissionCallback.invoke(requestOrigin, false, false);
                }
            });
            builder.show();
        }



        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            mUploadMessage = uploadMsg;
            showOptions();
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            mUploadMessage = uploadMsg;
            showOptions();
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> uploadMsg, FileChooserParams fileChooserParams) {
            // Returning true tells WebView that the app will answer uploadMsg later, here from
            // onActivityResult or a permission result.
            mUploadCallbackAboveL = uploadMsg;
            showOptions();
            return true;
        }

    }

    /**
     * Pending upload callbacks: whichever is set gets answered and nulled by onActivityCallBack,
     * onActivityCallBackSetNull or ReOnCancelListener.
     */
    public ValueCallback<Uri> mUploadMessage;
    public ValueCallback<Uri[]> mUploadCallbackAboveL;
    /**
     * The two permission codes are matched in onRequestPermissionsResult, and TYPE_CAMERA and
     * TYPE_GALLERY in onActivityResult.
     */
    private final int TYPE_REQUEST_PERMISSION_STORAGE = 0X04;
    private final int TYPE_REQUEST_PERMISSION = 0X03;//调用权限界面
    private final int TYPE_CAMERA = 0X01;//调用相机
    private final int TYPE_GALLERY = 0X02;//调用相册
    /**
     * Set by toCamera before the capture starts and read back for camera results, because the
     * capture writes to this file through EXTRA_OUTPUT instead of returning the picture in the
     * result Intent.
     */
    private Uri fileUri;

    private void showOptions() {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setOnCancelListener(new ReOnCancelListener());
        alertDialog.setTitle("请选择");
        alertDialog.setItems(R.array.selsectimgoptions, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Index 0 of selsectimgoptions starts the camera and any other index opens the
                // gallery; when permission is missing, the flow resumes in
                // onRequestPermissionsResult instead of here.
                if (which == 0) {
                    if (ContextCompat.checkSelfPermission(AppApplication.mContext, Manifest.permission.CAMERA)!= PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(BaseActivity.this, new String[]{Manifest.permission.CAMERA},TYPE_REQUEST_PERMISSION);
                    }else {
                        //调用照相机
                        toCamera();
                    }
                } else {
                    // The gallery path is gated on WRITE_EXTERNAL_STORAGE, and its request code is
                    // TYPE_REQUEST_PERMISSION_STORAGE.
                    if (ContextCompat.checkSelfPermission(AppApplication.mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(BaseActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},TYPE_REQUEST_PERMISSION_STORAGE);
                    }else {
                        //调用相册
                        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(i, TYPE_GALLERY);
                    }

                }
            }
        });
        alertDialog.show();
    }

    private void toCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Each capture gets a fresh target Uri from FileManager, which replaces the previous
        // fileUri.
        fileUri = getOutputMediaFileUri();
        Log.d("MainActivity","fileUri="+fileUri);
        System.out.println("====fileUri====" + fileUri);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        startActivityForResult(intent, TYPE_CAMERA);
    }

    /*
    *保存文件uri
     */
    private Uri getOutputMediaFileUri(){
        return Uri.fromFile(FileManager.getImgFile(getApplicationContext()));
    }
    /**
     * 回调到网页
     * @param uri
     * @param isCamera
     */
    private void onActivityCallBack(boolean isCamera, Uri uri ){
        // For camera results the passed uri is ignored and replaced by fileUri, which is why
        // onActivityResult passes null.
        if (isCamera){
            uri=fileUri;
        }
        System.out.println("====回调到网页====" + uri + "====" + isCamera);
        // The Uri[] callback takes precedence: if both were set, only it is answered, and
        // mUploadMessage stays pending.
        if (mUploadCallbackAboveL != null) {
            Uri[] uris = {uri};
            mUploadCallbackAboveL.onReceiveValue(uris) ;
            mUploadCallbackAboveL = null;
        } else if (mUploadMessage != null) {
            mUploadMessage.onReceiveValue(uri);
            mUploadMessage = null;
        }else {
            // With no pending callback, the result is dropped and only a toast is shown.
            ZKToastUtil.getInstatnce().showMessage("无法获取数据！");
        }

    }

    /**
     * Answers the pending callback with null, using the same precedence as onActivityCallBack, so
     * the page can start a new upload.
     */
    private void onActivityCallBackSetNull(){
        if (mUploadCallbackAboveL != null) {
            mUploadCallbackAboveL.onReceiveValue(null) ;
            mUploadCallbackAboveL = null;
        } else if (mUploadMessage != null) {
            mUploadMessage.onReceiveValue(null);
            mUploadMessage = null;
        }else {
            ZKToastUtil.getInstatnce().showMessage("无法获取数据！");
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        System.out.println("====返回的数据====" + requestCode + "====" + resultCode + "====");
        // Any result other than OK, a cancel included, and a gallery result without a picture
        // answer the pending callback with null so the page can ask again.
        if (resultCode == RESULT_OK) {
            // A RESULT_OK with any request code other than camera or gallery leaves the pending
            // callbacks untouched.
            if (requestCode == TYPE_CAMERA) { //拍照
                onActivityCallBack(true,null);
            }else if (requestCode == TYPE_GALLERY){//相册
                if (data != null) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        onActivityCallBack(false,uri);
                    }else {
                        ZKToastUtil.getInstatnce().showMessage("获取数据为空！");
                        onActivityCallBackSetNull();
                    }
                }else {
                    onActivityCallBackSetNull();
                }
            }

        }else {
            onActivityCallBackSetNull();

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode==TYPE_REQUEST_PERMISSION){
            // An empty grantResults, as after an interrupted request, counts as a refusal. The
            // camera opens only on an explicit grant, and a refusal answers the page with null.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                toCamera();
            }else {
                ZKToastUtil.getInstatnce().showMessage("摄像头权限被拒绝，请重新授权！");
                onActivityCallBackSetNull();
            }
        }else if (requestCode==TYPE_REQUEST_PERMISSION_STORAGE){
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(i, TYPE_GALLERY);
            }else {
                ZKToastUtil.getInstatnce().showMessage("内存读写权限被拒绝，请重新授权！");
                onActivityCallBackSetNull();
            }
        }else {
            // Request codes not issued by showOptions are passed on to the superclass.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
    /**
     * Public flag starting at 1; nothing in this class reads or changes it.
     */
    public  int protocolStauts=1;

}
