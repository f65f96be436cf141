/*
 * Base screen that connects each activity to BaseApplication, a main-thread and a work-looper
 * Handler, EventBus and a connectivity receiver, and undoes these registrations in onDestroy.
 * Subclasses fill the container of activity_base: inflateContentView, initView and initData run in
 * that order during onCreate, updateView runs on every onResume, and handleAsynMsg handles
 * messages sent to mWorkHandler. The showLoading variants share one progressDialog slot that
 * hideLoading clears. backPage chooses its behaviour from backType.
 */
package com.selvenia.i_tmselecdispatchtool.baseactivity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.selvenia.i_tmselecdispatchtool.R;
import com.selvenia.i_tmselecdispatchtool.application.BaseApplication;
import com.selvenia.i_tmselecdispatchtool.customview.ZKProgressDialog;
import com.selvenia.i_tmselecdispatchtool.utils.ZKNetworkChangeReceive;

import de.greenrobot.event.EventBus;

/**
 * Neither onClick nor handleMessage is implemented here, so concrete subclasses must supply both;
 * handleMessage receives the messages sent to mMainHandler.
 */
public abstract class ZKAbsActivity extends FragmentActivity implements View.OnClickListener,
        Handler.Callback{

    public BaseApplication mApplication;


    private IntentFilter intentFilter;
    private ZKNetworkChangeReceive networkChangeReceive;



    public Handler mMainHandler;
    public Handler mWorkHandler;

    /**
     * Selects backPage behaviour: 1 finishes the activity, 2 exits only on a second press within
     * two seconds, 3 asks for confirmation, 4 calls processBackPage, and any other value does
     * nothing.
     */
    private  int backType = 1;
    public FrameLayout containerRoot;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mApplication = (BaseApplication) getApplication();
        mApplication.addActivity(this);

        // With no Looper given, the handler binds to the looper of the thread running onCreate,
        // which is the main thread, and passes its messages to this activity's handleMessage.
        mMainHandler = new Handler(this);


        // Filled once here; it stays null until onCreate has run.
        mDisplayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);

        Looper looper = mApplication.getWorkLooper();

        // Messages sent to mWorkHandler are processed by handleAsynMsg on the thread that owns the
        // application's work looper, not necessarily the main thread.
        mWorkHandler = new Handler(looper, new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        return handleAsynMsg(msg);
                    }
                });
        // Views and data are set up before EventBus registration, so events posted during initView
        // or initData do not reach this activity.
        initViewAndEvent();

        EventBus.getDefault().register(this);

    }

    private void initViewAndEvent() {


        // The base layout must be set before the container lookup, and the subclass view is added
        // before initView so that its views exist when initView runs.
        setContentView(R.layout.activity_base);

        containerRoot= (FrameLayout) findViewById(R.id.container);

        View contentView = inflateContentView();

        containerRoot.addView(contentView);

        initView();

        initData();

        //监听网络
        initNetWork();

    }

    /**
     * 监听网络
     */
    private void initNetWork() {

        networkChangeReceive = new ZKNetworkChangeReceive();
        intentFilter = new IntentFilter();
        // The receiver gets connectivity-change broadcasts from now until onDestroy unregisters
        // it.
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(networkChangeReceive, intentFilter);
    }

    /**
     * Each show variant creates a new dialog and overwrites this reference; hideLoading dismisses
     * only the dialog currently referenced.
     */
    private ZKProgressDialog progressDialog;
    /**
     * No key listener is set, so the dialog keeps the default Dialog handling of back while the
     * activity stays open.
     */
    public void showLoadingAndStay(){
        progressDialog = ZKProgressDialog.createDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(getString(R.string.tip_loading));
        progressDialog.show();
    }

    public void showLoadingAndDisableKey(){
        progressDialog = ZKProgressDialog.createDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(getString(R.string.tip_loading));
        // Returning true consumes back, home, menu and search while the dialog is showing; other
        // keys pass through.
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean is = false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    is = true;
                }else if(keyCode ==KeyEvent.KEYCODE_HOME)
                {
                    is = true;
                }else if(keyCode ==KeyEvent.KEYCODE_MENU)
                {
                    is = true;
                }else if (keyCode == KeyEvent.KEYCODE_SEARCH)
                {
                    is = true;
                }
                return is;
            }
        });
        progressDialog.show();
    }

    public void showLoading(){
        progressDialog = ZKProgressDialog.createDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(getString(R.string.tip_loading));
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean is = false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Back closes the dialog and then runs backPage, so what follows depends on
                    // backType.
                    progressDialog.dismiss();
                    backPage();
                    is = true;
                }
                return is;
            }
        });
        progressDialog.show();
    }

    public void showLoading(String loadingTag){
        progressDialog = ZKProgressDialog.createDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(loadingTag);
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean is = false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    progressDialog.dismiss();
                    backPage();
                    is = true;
                }
                return is;
            }
        });
        progressDialog.show();
    }
    public void showLoadingAndStay(String loadingTag){
        progressDialog = ZKProgressDialog.createDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(loadingTag);
        progressDialog.show();
    }

    public void showLoadingAndDisableKey(String loadingTag){
        progressDialog = ZKProgressDialog.createDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(loadingTag);
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean is = false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    is = true;
                }else if(keyCode ==KeyEvent.KEYCODE_HOME)
                {
                    is = true;
                }else if(keyCode ==KeyEvent.KEYCODE_MENU)
                {
                    is = true;
                }else if (keyCode == KeyEvent.KEYCODE_SEARCH)
                {
                    is = true;
                }
                return is;
            }
        });
        progressDialog.show();
    }

    public void hideLoading(){
        // The reference is cleared only when the dialog was showing; a dialog dismissed by other
        // means keeps its reference.
        if(progressDialog !=null&&progressDialog.isShowing()){
            progressDialog.dismiss();progressDialog =null;
        }
    }

    private int exitCount =0;

    public void backPage() {
        if (backType == 1 ){
            finish();
        }else if (backType == 2) {
            // Example: the first press sets exitCount to 1, shows the toast and starts a 2000 ms
            // timer; a second press within that window makes it 2 and exits the app; otherwise
            // onFinish resets it to 0 and the next press starts over.
            exitCount++;
            if (exitCount == 1) {
                Toast.makeText(getApplicationContext(),getString(R.string.tip_exit), Toast.LENGTH_SHORT).show();
                new CountDownTimer(2000, 500) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        exitCount = 0;
                    }
                }.start();
            }
            if (exitCount == 2) {
                exitApp();
            }
        }else if (backType==3){
            showExitDialogBy();
        }else if (backType==4){
            processBackPage();
        }
    }

    public void showExitDialogBy(){
        AlertDialog.Builder builder = new AlertDialog.Builder(ZKAbsActivity.this);
        builder.setMessage(R.string.tip_exit);
        builder.setTitle(getString(R.string.dialog_title));
        builder.setPositiveButton(getString(R.string.btn_sure), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Confirming goes through exitApp; the cancel button only closes the dialog.
                exitApp();
            }
        });
        builder.setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    public void exitApp() {
        // Shutdown of all activities is left to BaseApplication.exitApp.
        mApplication.exitApp();
    }

    /**
     * The hook used when backType is 4; by default it does nothing.
     */
    public  void processBackPage(){

    }

    public abstract View inflateContentView();

    public abstract void initView();

    public abstract void initData();

    public abstract boolean handleAsynMsg(Message msg);

    public abstract void updateView();

    public  void setBackType(int backType) {
        this.backType = backType;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also runs on the first resume right after onCreate, so updateView must tolerate being
        // called before any data has arrived.
        updateView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes each registration made in onCreate and initNetWork, then dismisses any loading
        // dialog still referenced.
        EventBus.getDefault().unregister(this);
        mApplication.removeActivity(this);
        unregisterReceiver(networkChangeReceive);
        hideLoading();
    }

    /**
     * EventBus delivers every posted event to this method on the main thread, because of its name
     * and Object parameter; BaseActivity filters for ZKResponseEvent.
     */
    public abstract void onEventMainThread(Object obj);

    /**
     * Screen metrics captured in onCreate; null before that.
     */
    public DisplayMetrics mDisplayMetrics = null;
}
