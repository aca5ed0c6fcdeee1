/*
 * Checks the server for a newer build and walks the user through downloading and installing it.
 * isUpdate posts the current version info; on an update reply it stores the forced flag, message
 * and URL in fields and calls downLoad, which shows the confirm dialog. Confirming creates
 * progressDialog and calls downLoadApk, which streams the file to localPath; download callbacks
 * write totalSize and currentSize and post messages to handler, which updates the dialog and, once
 * finished, cancels it and starts the installer. The cancel listener on progressDialog reads the
 * same size fields to decide whether the download finished, and if so clears stored user fields
 * and exits the process.
 */
package com.ixvebex.fyt.core;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.ixvebex.fyt.listener.OnUpdateListener;
import com.ixvebex.fyt.util.AppUtils;
import com.ixvebex.fyt.util.AsyncHttpUtils;
import com.ixvebex.fyt.util.ConstantUtils;
import com.ixvebex.fyt.util.DialogUtils;
import com.ixvebex.fyt.util.JsonUtils;
import com.ixvebex.fyt.util.SharedPreferencesUtils;
import com.ixvebex.fyt.util.StringUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Apk下载处理类
 */
public class ApkDownLoad {
	// 进度对话框
	private ProgressDialog progressDialog;

	// 强制更新
	private boolean isForcedUpdate = false;

	// 更新说明
	private String msg = null;

	// 更新地址
	private String apkUrl = null;

	// HttpHandler
	private HttpHandler<File> httpHandler = null;

	// 文件路径
	private String localPath = ConstantUtils.FYT_PATH + "fyt.apk";

	// 文件总大小
	private long totalSize = 0;

	// 文件当前大小
	private long currentSize = 0;

	/**
	 * 查询版本
	 * 
	 * @param showProgress
	 *            显示进度条
	 * @param listener
	 *            监听
	 */
	public void isUpdate(final boolean showProgress, final OnUpdateListener listener) {
		// Passing true marks a user-started check: it shows a spinner and, when there is no
		// update, a toast; false runs silently.
		if (showProgress) {
			DialogUtils.showProgressDialog();
		}

		// Request body: fixed appId and clientTypeId plus the installed version name and code, the
		// channel meta-data and the device SDK level.
		Map<String, Object> map = new HashMap<String, Object>();

		map.put("appId", 2);
		map.put("clientTypeId", 1);
		map.put("version", AppUtils.getVersionName());
		map.put("versionCode", AppUtils.getVersionCode());
		map.put("channel", AppUtils.getMetaData("channel"));
		map.put("sdk", Build.VERSION.SDK_INT);

		AsyncHttpUtils.post("version/upgrade.do", map, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> response) {
				JsonMap map = JsonUtils.getJsonMap(response.result);
				// Closed before any branching so the spinner goes away in every outcome, including
				// an unparseable reply.
				DialogUtils.closeDialog();

				if (map != null) {
					// Only ret 1 leads to the update dialog; any other ret reports offUpdate, and
					// only a user-started check shows the up-to-date toast.
					if (map.getInt("ret") == 1) {
						JsonMap json = map.getMap("data");

						if (json != null) {
							// upgradeType 1 marks a forced update; any other value, or a missing
							// key read as 0, allows the user to decline.
							isForcedUpdate = json.getInt("upgradeType") == 1;
							msg = json.getString("message");
							apkUrl = json.getString("downloadAddress");

							downLoad(new OnUpdateListener() {
								@Override
								public void onUpdate() {
									listener.onUpdate();
								}

								@Override
								public void offUpdate() {
									listener.offUpdate();
								}
							});
						} else {
							listener.offUpdate();
						}
					} else {
						listener.offUpdate();

						if (showProgress) {
							DialogUtils.showToast("当前已是最新版本！");
						}
					}
				} else {
					listener.offUpdate();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				DialogUtils.closeDialog();
				DialogUtils.showToast("您的网络有问题，请检查！");

				// A silent check that fails on the network clears the stored user fields and
				// closes the current activity, while a user-started check only shows the toast.
				if (!showProgress) {
					/**清除用户信息*/
					SharedPreferencesUtils.remove("name");
					SharedPreferencesUtils.remove("userType");
					SharedPreferencesUtils.remove("sitePhone");
					SharedPreferencesUtils.remove("procedureUrl");
					SharedPreferencesUtils.remove("mobile");
					AppUtils.getActivity().finish();
				}
			}
		}, true);
	}

	/**
	 * 更新
	 * 
	 * @param listener
	 *            监听
	 */
	public void downLoad(final OnUpdateListener listener) {
		Builder builder = new AlertDialog.Builder(AppUtils.getActivity());
		builder.setTitle("版本更新");

		// An empty server message falls back to a generic new-version prompt.
		if (StringUtils.isEmpty(msg)) {
			builder.setMessage("发现新版本，请更新！");
		} else {
			builder.setMessage(msg);
		}

		builder.setNegativeButton("确定", new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// onUpdate fires as soon as the user confirms, before any download, and can fire
				// again from the cancel listener once the file is complete.
				listener.onUpdate();

				progressDialog = new ProgressDialog(AppUtils.getActivity());
				progressDialog.setTitle("正在连接");
				progressDialog.setMessage("请稍候...");
				progressDialog.setIndeterminate(false);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				
				// With no download URL the progress dialog is cancelled straight away and no
				// download starts.
				if (StringUtils.isEmpty(apkUrl)) {
					progressDialog.cancel();
				} else {
					// For a forced update the progress dialog ignores back and outside touches, so
					// the download cannot be abandoned that way.
					progressDialog.setCancelable(!isForcedUpdate);
					downLoadApk(new OnUpdateListener() {
						@Override
						public void onUpdate() {
							listener.onUpdate();
						}

						@Override
						public void offUpdate() {
							listener.offUpdate();
						}
					});
				}

				progressDialog.setOnCancelListener(new OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// Stops any running transfer before deciding the outcome, so a cancelled
						// dialog leaves no download in progress.
						if (httpHandler != null) {
							httpHandler.cancel();
						}

						// totalSize > 0 keeps the starting state of 0 and 0 from counting as done;
						// e.g. 5,242,880 of 5,242,880 bytes takes the exit path, while 3,000,000
						// of 5,242,880 reports offUpdate.
						if (totalSize > 0 && currentSize == totalSize) {
							listener.onUpdate();
							AppUtils.getActivity().finish();

							/**清除用户信息*/
							SharedPreferencesUtils.remove("name");
							SharedPreferencesUtils.remove("userType");
							SharedPreferencesUtils.remove("sitePhone");
							SharedPreferencesUtils.remove("procedureUrl");
							SharedPreferencesUtils.remove("mobile");
							System.exit(0);
						} else {
							listener.offUpdate();
						}
					}
				});
			}
		});

		// A forced update gets no cancel button, cancel listener or key handling, so confirming is
		// the only way out of the dialog.
		if (isForcedUpdate) {
			builder.setCancelable(false);
		} else {
			builder.setCancelable(true);
			builder.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					listener.offUpdate();
				}
			});

			builder.setPositiveButton("取消", new OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
				}
			});

			builder.setOnKeyListener(new OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						listener.offUpdate();
					}

					// Returning false leaves back-key handling to the dialog, which then cancels
					// it and runs its cancel listener as well.
					return false;
				}
			});
		}

		builder.create().show();
	}

	/**
	 * 下载apk
	 * 
	 * @param listener
	 *            监听
	 */
	public void downLoadApk(final OnUpdateListener listener) {
		// progressDialog must already exist, so this is only reached through the confirm click in
		// downLoad.
		progressDialog.show();

		HttpUtils http = new HttpUtils();

		// The two true flags ask xUtils to resume a partial file and to rename it from the server
		// response; the returned handler is kept so the cancel listener can stop the transfer.
		httpHandler = http.download(apkUrl, localPath, true, true, new RequestCallBack<File>() {
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				// These fields are shared with handler and the cancel listener; the UI update goes
				// through sendMessage so the dialog is touched on the handler's thread.
				totalSize = total;
				currentSize = current;
				sendMessage(1);
			}

			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				// Completion is signalled only when the last reported counts match, so a success
				// reported with mismatched counts never opens the installer.
				if (currentSize == totalSize) {
					sendMessage(2);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// A failure whose message mentions a complete download is treated as a leftover
				// local file: it is deleted and the download restarts from scratch, and if the
				// file is absent nothing more happens.
				if (msg != null && (msg.contains("downloaded") || msg.contains("completely"))) {
					File apk = new File(localPath);

					if (apk.exists()) {
						apk.delete();
						downLoadApk(new OnUpdateListener() {
							@Override
							public void onUpdate() {
								listener.onUpdate();
							}

							@Override
							public void offUpdate() {
								listener.offUpdate();
							}
						});
					}
				} else {
					DialogUtils.closeDialog();
					progressDialog.dismiss();
					DialogUtils.showToast("您的网络有问题，请检查！");
					listener.offUpdate();
				}
			}
		});
	}

	/**
	 * 安装apk
	 */
	private void installApk() {
		// Hands the downloaded file to the system installer through a file Uri with the APK MIME
		// type.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(localPath)), "application/vnd.android.package-archive");
		AppUtils.getActivity().startActivity(intent);
	}

	// 消息提示
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 1:
				progressDialog.setTitle("正在下载");
				// The cast binds before the division, so bytes become whole kilobytes: 10,485,760
				// bytes gives a max of 10240.
				progressDialog.setMax((int) totalSize / 1024);
				progressDialog.setProgress((int) currentSize / 1024);
				break;
			case 2:
				progressDialog.setTitle("已完成");
				progressDialog.cancel();
				installApk();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 发送消息
	 */
	public void sendMessage(int what) {
		handler.sendMessage(handler.obtainMessage(what));
	}

}
