/*
 * Static helpers that connect the game to Android. init stores the activity and its application
 * context in static fields that the other methods read, so it must run first. The helpers answer
 * package, version and Wi-Fi queries, delete file trees, and start install and store intents.
 * setWebLayout builds a hidden full-screen web overlay with a close button. OpenUrl and CloseUrl
 * show and hide it on the UI thread and record the result in s_WebState, which WebState reads
 * back. Download links inside the page are handed to UpdateManager.
 */
package com.weltador.game.tools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;

import java.io.File;

@SuppressLint("SetJavaScriptEnabled")
public class ActivityTools {
	static ActivityTools s_Instance = null;
	static Activity s_Activity = null;
	static Context s_Application = null;
	static String s_WritePath = null;

	static FrameLayout s_WebLayout = null;
	static WebView s_WebView = null;
	static Button s_WebClose = null;
	//0: 未打开, 1: 显示中, 2: 已关闭
	static int s_WebState = 0;

	/**
	 * Creates the instance on the first call and returns the same one after that. Every field is
	 * static, so the instance only serves as the target of init and setWebLayout.
	 */
	public static ActivityTools GetInstance() {
		if (s_Instance == null) {
			s_Instance = new ActivityTools();
		}
		return s_Instance;
	}

	public void init(Activity _act) {
		s_Activity = _act;
		// GetPackageName, IsWifi and the version getters all read this context, so they throw a
		// NullPointerException if called before init.
		s_Application = _act.getApplicationContext();
	}

	public static Activity GetGameActivity() {
		return s_Activity;
	}

	public static Context GetGameApplication() {
		return s_Application;
	}

	public static void SetWritePath(String _path) {
		s_WritePath = _path;
	}

	public static String GetPackageName() {
		return s_Application.getPackageName();
	}

	/**
	 * Flag 0 asks for no extra package data. A missing package becomes an unchecked
	 * RuntimeException, so callers need no try block.
	 */
	static PackageInfo GetPackageInfo() {
		try {
			return s_Application.getPackageManager().getPackageInfo(GetPackageName(), 0);
		} catch (NameNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	public static int GetPackageVersionCode() {
		return GetPackageInfo().versionCode;
	}

	public static String GetPackageVersionName() {
		return GetPackageInfo().versionName;
	}

	//删除文件或文件夹及其全部内容
	public static void DeleteForAll(File _file) {
		// listFiles gives null for a plain file or an unreadable folder, which ends the recursion.
		// Children are removed first because File.delete removes a folder only when it is empty;
		// for a/b/c the order is c, then b, then a.
		File[] files = _file.listFiles();
		if (files != null) {
			for (File f : files) {
				DeleteForAll(f);
			}
		}
		_file.delete();
	}

	public static boolean IsWifi() {
		ConnectivityManager cm = (ConnectivityManager)s_Application.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo is null when there is no network, which answers false. A connected
		// mobile network, or a Wi-Fi network that is not connected, also gives false.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static void InstallApk(Context _context, String _path, String _file) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		// The folder and name are joined as a path, so "/sdcard/download" and "game.apk" give
		// /sdcard/download/game.apk. The MIME type lets the package installer take the file.
		i.setDataAndType(Uri.fromFile(new File(_path, _file)), "application/vnd.android.package-archive");
		// _context may be an application context rather than an activity, and starting an activity
		// from outside one requires a new task.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		_context.startActivity(i);
	}

	//游戏上层的网页层, 默认隐藏
	public void setWebLayout(Activity _act) {
		s_WebView = new WebView(_act);
		s_WebView.getSettings().setJavaScriptEnabled(true);
		s_WebView.setWebViewClient(new WebViewClient());
		//网页中的下载链接: 下载并安装
		s_WebView.setDownloadListener(new DownloadListener() {
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				String name = Uri.parse(url).getLastPathSegment();
				UpdateManager m = new UpdateManager();
				m.initDownload(url, name);
				m.showDownloadDialog(s_Activity.getApplicationInfo().loadLabel(s_Activity.getPackageManager()) + "," + name);
			}
		});

		s_WebClose = new Button(_act);
		s_WebClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CloseUrl();
			}
		});

		s_WebLayout = new FrameLayout(_act);
		s_WebLayout.addView(s_WebView);
		// The button is added after the WebView so the FrameLayout draws it on top, and it is
		// pinned to the top-right corner.
		s_WebLayout.addView(s_WebClose, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
		// The layer starts hidden; addContentView lays it over the existing content at full size,
		// so it covers the game only while visible.
		s_WebLayout.setVisibility(View.GONE);
		_act.addContentView(s_WebLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * setWebLayout must have run first, otherwise the static views are null. runOnUiThread runs at
	 * once on the UI thread and otherwise posts the work, so WebState can still return the old
	 * value right after a call from another thread.
	 */
	public static void OpenUrl(final String _url, final String _name) {
		s_Activity.runOnUiThread(new Runnable() {
			public void run() {
				s_WebView.loadUrl(_url);
				s_WebClose.setText(_name);
				s_WebLayout.setVisibility(View.VISIBLE);
				s_WebState = 1;
			}
		});
	}

	public static void CloseUrl() {
		s_Activity.runOnUiThread(new Runnable() {
			public void run() {
				s_WebLayout.setVisibility(View.GONE);
				// This is set even when nothing was open, so WebState returns 2 after any
				// CloseUrl.
				s_WebState = 2;
			}
		});
	}

	public static int WebState() {
		return s_WebState;
	}

	public static void ShowNoticeUpdate(final String _text, final String _btn1, final String _btn2) {
		s_Activity.runOnUiThread(new Runnable() {
			public void run() {
				// Only the positive button does more than close the dialog: it opens the store
				// page. The negative button has no listener and just dismisses.
				new AlertDialog.Builder(s_Activity).setMessage(_text)
						.setPositiveButton(_btn1, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								NoticeOpenStore();
							}
						})
						.setNegativeButton(_btn2, null).show();
			}
		});
	}

	public static void NoticeOpenStore() {
		s_Activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + GetPackageName())));
	}
}
