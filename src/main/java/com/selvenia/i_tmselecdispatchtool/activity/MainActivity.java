/*
 * Checks for an app update and shows the dispatch web page, and carries the user from the update
 * prompt to install. The version reply comes back to onResponseSuccess, and versionUpdate parses
 * it and saves the download link and force flag through ZKShareFileUtil. A background thread then
 * reads the package size and posts it to updateApkSizeHandler, which builds the prompt on the UI
 * thread. Pressing update calls downLoadingPackage, which reads the saved link back and starts
 * DownloadApkThread. downloadPackageCallBack then drives the progress, install and failure dialogs
 * from the what codes the thread sends.
 */
package com.selvenia.i_tmselecdispatchtool.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.selvenia.i_tmselecdispatchtool.Constants;
import com.selvenia.i_tmselecdispatchtool.R;
import com.selvenia.i_tmselecdispatchtool.customview.AlertDialogAddDetails;
import com.selvenia.i_tmselecdispatchtool.customview.InstallApkAlertDialog;
import com.selvenia.i_tmselecdispatchtool.customview.UpdateAPKAlertDialog;
import com.selvenia.i_tmselecdispatchtool.entity.UpdateAction;
import com.selvenia.i_tmselecdispatchtool.manager.ZKITmsManager;
import com.selvenia.i_tmselecdispatchtool.networkhttp.DownloadApkThread;
import com.selvenia.i_tmselecdispatchtool.service.DownloadApkService;
import com.selvenia.i_tmselecdispatchtool.utils.ZKConstants;
import com.selvenia.i_tmselecdispatchtool.utils.ZKDataCleanUtil;
import com.selvenia.i_tmselecdispatchtool.utils.ZKNetworkUtil;
import com.selvenia.i_tmselecdispatchtool.utils.ZKShareFileUtil;
import com.selvenia.i_tmselecdispatchtool.utils.ZKToastUtil;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Screen with a scan button that opens MainfActivity and the dispatch web page below it, and the
 * host of the in-app update flow, started by the version check in initView:
 * probe the package size, prompt, download, then offer install. DownloadApkThread reports progress
 * back through the DownloadApkService callbacks.
 */
public class MainActivity extends PermissionActivity implements DownloadApkService{

	private static String messageUpdate = "";
	private static String messageClick = "";
	private Button startScanBtn;

	private InstallApkAlertDialog installApkAlertDialog;
	private UpdateAPKAlertDialog updateApkAlertDialog;
	/**
	 * Rebuilt for every size message and kept here, so downLoadingPackage dismisses the latest
	 * prompt and DOWNLOAD_FAIL can show it again.
	 */
	private AlertDialogAddDetails upAlertDialogAddDetails;
	/**
	 * COMMON_UPDATE and FORCE_UPDATE are message.what codes for updateApkSizeHandler and also
	 * dialog modes. DOWNLOAD_ING, DOWNLOAD_FINISH and DOWNLOAD_FAIL are what codes in
	 * downloadPackageCallBack.
	 * FORCE_UPDATE and DOWNLOAD_ING share the value 1, so never test both in one switch.
	 */
	private static final int COMMON_UPDATE = 0;//普通升级
	private static final int FORCE_UPDATE = 1;//强制升级
	private static final int DOWNLOAD_ING = 1;//下载中
	private static final int DOWNLOAD_FINISH = 2;//下载完成
	private static final int DOWNLOAD_FAIL = 3;//下载失败

	@Override
	public View inflateContentView() {
		return LayoutInflater.from(this).inflate(R.layout.activity_main, null);
	}

	@Override
	public void initView() {
		// The version request is sent only when online; the reply arrives in onResponseSuccess
		// tagged REQUEST_TAG_UPDATE_HEAD.
		if (ZKNetworkUtil.isNetworkConnected(this)) {
			ZKITmsManager.getInstance().makeGetRequest(Constants.VERSIONURL, new RequestParams(), Constants.REQUEST_TAG_UPDATE_HEAD);
		}
		// Built once and reused by downLoadingPackage and downloadPackageCallBack, so it must
		// exist before any prompt can be answered.
		updateApkAlertDialog = new UpdateAPKAlertDialog(this, R.style.alert_dialog);
		startScanBtn = (Button) findViewById(R.id.scanBtn);
		startScanBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this,MainfActivity.class);
				startActivity(intent);
			}
		});
		WebView webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		// The client keeps link navigation inside this WebView and drives the loading indicator,
		// while the chrome client handles browser UI events.
		webView.setWebViewClient(new MyWebViewClient());
		webView.setWebChromeClient(new MyWebChromeClient());
		webView.loadUrl(Constants.WEBURL);
	}

	@Override
	public void initData() {
		clearWebViewCache();
	}

	/**
	 * Removes session and persistent cookies, writes that state to storage, then clears the app
	 * cache, so each start begins with no stored web login.
	 */
	private void clearWebViewCache() {
		//清除缓存信息
		CookieSyncManager.createInstance(this);
		// 获取默认的CookieManager实例
		CookieManager cookieManagers = CookieManager.getInstance();
		cookieManagers.setAcceptCookie(true);
		//清除网页Session Cookie
		cookieManagers.removeSessionCookie();
		//清除所有Cookie
		cookieManagers.removeAllCookie();
		// Before API 21, cookie changes are written out through CookieSyncManager.sync; from 21
		// on, CookieManager.flush does it.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			CookieSyncManager.getInstance().sync();
			Log.i("SDK版本", "SDK版本小于21");
		} else {
			CookieManager.getInstance().flush();
			Log.i("SDK版本", "SDK版本大于21");
		}
		clearAppCache();
	}

	/**
	 * 清除应用缓存
	 */
	private void clearAppCache() {
		// A failed cache clear is only printed, so screen setup goes on.
		try {
			ZKDataCleanUtil.clearAllCache(getApplicationContext());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据安装包大小弹出升级提示框
	 */
	@SuppressLint("HandlerLeak")
	private Handler updateApkSizeHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// arg1 is the Content-Length from the probe in versionUpdate, which HttpURLConnection
			// reports as -1 when the server sends none.
			final double updateFileSize = msg.arg1;
			final String msgObj = (String) msg.obj;
			upAlertDialogAddDetails = new AlertDialogAddDetails(MainActivity.this, R.style.alert_dialog);
			switch (msg.what) {
			case COMMON_UPDATE://普通升级
				upAlertDialogAddDetails.setMode(COMMON_UPDATE);
				upAlertDialogAddDetails.show();
				upAlertDialogAddDetails.setTitle("温馨提示");
				setUpdateAlertMessage(COMMON_UPDATE, msgObj, updateFileSize);
				// The prompt can't be dismissed by back or outside taps, so the user must pick one
				// of its buttons.
				upAlertDialogAddDetails.setCancelable(false);
				upAlertDialogAddDetails.setCanceledOnTouchOutside(false);
				upAlertDialogAddDetails.setAlertDialogListener("稍后再说", "立即更新", new AlertDialogAddDetails.DialogInterface() {

					@Override
					public void OnOkClickListener() {
						downLoadingPackage(updateFileSize);
					}

					@Override
					public void OnCancelClickListener() {
						upAlertDialogAddDetails.dismiss();
					}
				});
				break;

			case FORCE_UPDATE://强制升级
				upAlertDialogAddDetails.setMode(FORCE_UPDATE);
				upAlertDialogAddDetails.show();
				upAlertDialogAddDetails.setTitle("温馨提示");
				setUpdateAlertMessage(FORCE_UPDATE, msgObj, updateFileSize);
				upAlertDialogAddDetails.setCancelable(false);
				upAlertDialogAddDetails.setCanceledOnTouchOutside(false);
				// In force mode the cancel handler also finishes the activity, so declining the
				// update leaves this screen.
				upAlertDialogAddDetails.setAlertDialogListener(null, "立即更新", new AlertDialogAddDetails.DialogInterface() {

					@Override
					public void OnOkClickListener() {
						downLoadingPackage(updateFileSize);
					}

					@Override
					public void OnCancelClickListener() {
						upAlertDialogAddDetails.dismiss();
						finish();
					}
				});
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 获取版本升级信息
	 * @param parmas	升级信息JSON
	 */
	private void versionUpdate(String parmas) {
		// Gson returns null for empty input, which sends the flow to the else branch that stores
		// an empty link.
		final UpdateAction updateAction = new Gson().fromJson(parmas, UpdateAction.class);
		if (updateAction != null) {
			// Only links starting with "http" (https included) are kept. Anything else stores "",
			// which downLoadingPackage later rejects with a toast.
			if (!TextUtils.isEmpty(updateAction.appLink) && updateAction.appLink.startsWith("http")) {
				ZKShareFileUtil.getInstance().putString(Constants.UPDATEURL, updateAction.appLink);//存储升级链接
				// The size probe opens a network connection, which Android does not allow on the
				// main thread, so it runs here and hands its result to the handler.
				new Thread(new Runnable() {

					@Override
					public void run() {
						int updateTotalSize;
						try {
							URL url = new URL(updateAction.appLink);
							HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
							httpConnection.setRequestProperty("User-Agent", "PacificHttpClient");
							httpConnection.setConnectTimeout(10 * 1000); // 超时设置
							httpConnection.setReadTimeout(20 * 1000); // 设置从主机读取数据超时
							// Reading the length makes the connection. If any step throws, the
							// thread returns and no prompt appears for this check.
							updateTotalSize = httpConnection.getContentLength();
						} catch (Exception e) {
							e.printStackTrace();
							return;
						}

						// A new Message has what 0, so any ForceFlag other than 1 ends up as
						// COMMON_UPDATE. For example, ForceFlag 2 leaves what at 0 and shows the
						// ordinary prompt.
						Message message = new Message();
						message.arg1 = updateTotalSize;
						if (!TextUtils.isEmpty(updateAction.newFeature)) {
							message.obj = updateAction.newFeature;
						}
						if (updateAction.ForceFlag == FORCE_UPDATE) {
							message.what = FORCE_UPDATE;//强制升级
						} else if (updateAction.ForceFlag == COMMON_UPDATE) {
							message.what = COMMON_UPDATE;//普通升级
						}
						// The handler was created with the activity on the main thread, so
						// handleMessage, and the dialog it builds, run there.
						updateApkSizeHandler.sendMessage(message);
						// This stored flag is read when the install dialog is cancelled, to decide
						// whether to close the activity.
						ZKShareFileUtil.getInstance().putInt(Constants.ISFORCEUPDATE, updateAction.ForceFlag);
					}
				}).start();
			} else {
				ZKShareFileUtil.getInstance().putString(Constants.UPDATEURL, "");//升级链接错误时，存储空链接
			}
		} else {
			ZKShareFileUtil.getInstance().putString(Constants.UPDATEURL, "");
		}
	}

	/**
	 * 设置升级提示语句
	 */
	private void setUpdateAlertMessage(int isForceUpdate, String updateDetails, double updateFileSize) {
		// Each mode adds the feature text only when it is not empty. The force prompt with
		// newFeature "Bug fixes" reads the urgent line, then "Bug fixes", then the size line.
		switch (isForceUpdate) {
		case COMMON_UPDATE:
			if (!TextUtils.isEmpty(updateDetails)) {
				upAlertDialogAddDetails.setMessage("有新版本啦...\n" + updateDetails + "\n安装包大小：" + ZKConstants.getFormatData(updateFileSize));
			} else {
				upAlertDialogAddDetails.setMessage("有新版本啦...\n安装包大小：" + ZKConstants.getFormatData(updateFileSize));
			}
			break;

		case FORCE_UPDATE:
			if (!TextUtils.isEmpty(updateDetails)) {
				upAlertDialogAddDetails.setMessage("有新版本啦,请务必下载最新版本！\n" + updateDetails + "\n安装包大小：" + ZKConstants.getFormatData(updateFileSize));
			} else {
				upAlertDialogAddDetails.setMessage("有新版本啦,请务必下载最新版本！\n安装包大小：" + ZKConstants.getFormatData(updateFileSize));
			}
			break;

		default:
			break;
		}

	}

	/**
	 * 下载安装包
	 * @param updateFileSize 安装包大小
	 */
	private void downLoadingPackage(final double updateFileSize) {
		// The network is checked first. Offline, the prompt stays open and only a toast appears.
		if (ZKNetworkUtil.isNetworkConnected(this)) {
			upAlertDialogAddDetails.dismiss();
			// This is the link versionUpdate stored. It is read back rather than passed in, so an
			// empty or non-http value fails here.
			if (ZKShareFileUtil.getInstance().getString(Constants.UPDATEURL, "") !=null && ZKShareFileUtil.getInstance().getString(Constants.UPDATEURL, "").startsWith("http")) {
				final String url = ZKShareFileUtil.getInstance().getString(Constants.UPDATEURL, "");
				updateApkAlertDialog.show();
				updateApkAlertDialog.setCancelable(false);
				updateApkAlertDialog.setCanceledOnTouchOutside(false);
				updateApkAlertDialog.setUpdateApkSize(ZKConstants.getFormatData(updateFileSize) + "/");
				// The thread gets this activity as its DownloadApkService and reports each stage
				// through downloadPackageCallBack.
				new DownloadApkThread(url, this).start();
			} else {
				ZKToastUtil.getInstatnce().showMessage("下载链接异常");
			}
		} else {
			ZKToastUtil.getInstatnce().showMessage("网络已断开，请连接可用网络");
		}
	}

	@Override
	public void onResponseSuccess(String requestTag, Object evt) {
		// Only the version-check reply is handled; responses with other tags are ignored.
		if (Constants.REQUEST_TAG_UPDATE_HEAD.equals(requestTag)) {
			versionUpdate(evt.toString());
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	public void updateView() {

	}

	@Override
	public boolean handleAsynMsg(Message msg) {
		return false;
	}

	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}

	/**
	 * 加载网页
	 *
	 */
	private class MyWebViewClient extends WebViewClient {

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView webview, String url) {
			webview.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			System.out.println("====页面开始加载====" + url);
			// Each page start shows the loading indicator, and onPageFinished hides it again.
			showLoading();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			hideLoading();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// Loading empty HTML replaces the WebView's own error page with a blank one.
			view.loadData("", "text/html; charset=UTF-8", null);
		}
	}

	private boolean mExitConfirm = false;
	private long mLastTime = 0l;

	/**
	 * 更新下载进度
	 */
	@Override
	public void downloadPackageCallBack(final Message msg) {
		// The download thread calls this from off the UI thread, and dialogs and views must be
		// changed on the UI thread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// arg1 is the percent shown with "%", and arg2 is the amount downloaded so far,
				// formatted by getFormatData.
				final int updateDownLoadingProgress = msg.arg1;
				final double updateDownLoadingSize = msg.arg2;

				switch (msg.what) {

				case DOWNLOAD_ING:
					updateApkAlertDialog.setUpdateApkLoadingSize(ZKConstants.getFormatData(updateDownLoadingSize));
					updateApkAlertDialog.setUpdateApkProgressSize(updateDownLoadingProgress);
					updateApkAlertDialog.setUpdateApkPointText(updateDownLoadingProgress + "%");
					break;

				case DOWNLOAD_FINISH:
					updateApkAlertDialog.dismiss();
					// A new install dialog is built for each finished download.
					installApkAlertDialog = new InstallApkAlertDialog(MainActivity.this, R.style.alert_dialog);
					installApkAlertDialog.setMode(COMMON_UPDATE);
					installApkAlertDialog.show();
					installApkAlertDialog.setCancelable(false);
					installApkAlertDialog.setCanceledOnTouchOutside(false);
					installApkAlertDialog.setTitle("安装提示");
					installApkAlertDialog.setMessage("智运物流版客户端下载完成");
					installApkAlertDialog.setAlertDialogListener("取消", "立即安裝", new InstallApkAlertDialog.DialogInterface() {

						@Override
						public void OnOkClickListener() {
							ZKConstants.installApk(MainActivity.this);
						}

						@Override
						public void OnCancelClickListener() {
							// A forced update, stored as 1 by versionUpdate, closes the activity
							// on cancel. A missing key reads as 0 and just closes the dialogs.
							if (ZKShareFileUtil.getInstance().getInt(Constants.ISFORCEUPDATE, 0) == FORCE_UPDATE) {
								finish();
							} else {
								updateApkAlertDialog.dismiss();
								installApkAlertDialog.dismiss();
							}
						}
					});
					break;

				case DOWNLOAD_FAIL:
					// The prompt comes back so the download can be tried again.
					updateApkAlertDialog.dismiss();
					ZKToastUtil.getInstatnce().showMessage("下载失败，请重试");
					upAlertDialogAddDetails.show();
					break;

				default:
					break;
				}
			}
		});
	}

	@Override
	public void notRemind() {

	}

	@Override
	public void onClick(View v) {

	}
}
