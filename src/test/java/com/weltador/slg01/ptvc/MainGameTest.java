/*
 * Robolectric tests that start MainGame, drive it through its static bridge methods, and check the
 * effects on its views, started intents, dialogs, files, platform callbacks and posted
 * notifications. start() builds a fresh activity for each test; its content holds the GL view at
 * index 0 and the web overlay at index 1. Dialog dismissals and posted work finish only after
 * idle() drains the main looper. Downloads and notifications run on other threads, so those tests
 * poll with short sleeps. Sign-in and payment outcomes are set through TivicloudPlatform's test
 * setters.
 */
package com.weltador.slg01.ptvc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;

import com.sun.net.httpserver.HttpServer;
import com.tivicloud.engine.TivicloudPlatform;
import com.weltador.game.tools.ActivityTools;
import com.weltador.game.tools.NotificationService;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class MainGameTest {
	Application app;
	MainGame game;
	ViewGroup content;

	@Before
	public void start() {
		app = RuntimeEnvironment.getApplication();
		game = Robolectric.setupActivity(MainGame.class);
		content = game.findViewById(android.R.id.content);
	}

	void idle() {
		// Runs everything queued on the main looper, such as dialog dismissals and runnables
		// posted from other threads.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startShowsTheGameFullScreenWithTheWebLayerHidden() {
		int flags = game.getWindow().getAttributes().flags;
		// Masks out both flags so that other window flags do not affect the check.
		assertEquals(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				flags & (WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
		assertTrue(content.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
		assertEquals(View.GONE, content.getChildAt(1).getVisibility());
		assertSame(game, MainGame.s_Game);
		assertSame(game, ActivityTools.GetGameActivity());
		assertNotNull(MainGame.s_SdkXmTools);
	}

	@Test
	public void backKeyExitsOnlyThroughExit() {
		// Cancel comes first. The assertFalse at the top of the second pass proves cancel did not
		// finish the activity, and only the positive button then does.
		for (int button : new int[] { AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE }) {
			assertFalse(game.isFinishing());
			// true means the back key was consumed rather than closing the activity at once.
			assertTrue(game.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
			ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
			idle();
		}
		assertTrue(game.isFinishing());
	}

	@Test
	public void versionComesFromTheManifest() {
		// Expects versionCode 1 and versionName "1.0" as read from the package info.
		assertEquals("1", new String(MainGame.static_GetVersionCode()));
		assertEquals("1.0", new String(MainGame.static_GetVersionName()));
	}

	@Test
	public void deleteForAllRemovesAFolderWithAllItHolds() throws Exception {
		File dir = new File(game.getFilesDir(), "a");
		// A folder inside a folder holding one file, so deletion must recurse two levels and empty
		// each folder before removing it.
		new File(dir, "b").mkdirs();
		Files.write(new File(dir, "b/c").toPath(), new byte[] { 1 });
		MainGame.static_DeleteForAll(dir.getPath());
		assertFalse(dir.exists());
	}

	@Test
	public void isWifiOnlyWhileWifiIsConnected() {
		ConnectivityManager cm = game.getSystemService(ConnectivityManager.class);
		// Three cases: connected Wi-Fi answers true, while disconnected Wi-Fi and connected mobile
		// both answer false.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertTrue(MainGame.static_IsWifi());
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		assertFalse(MainGame.static_IsWifi());
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		assertFalse(MainGame.static_IsWifi());
	}

	@Test
	public void installApkAsksToInstallTheFile() {
		MainGame.static_InstallApk("/sdcard/download", "game.apk");
		Intent i = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		// The folder and name are joined as a path, giving /sdcard/download/game.apk.
		assertEquals(Uri.fromFile(new File("/sdcard/download/game.apk")), i.getData());
		assertEquals("application/vnd.android.package-archive", i.getType());
	}

	@Test
	public void openUrlShowsThePageUntilItIsClosed() {
		ViewGroup layer = (ViewGroup)content.getChildAt(1);
		WebView web = (WebView)layer.getChildAt(0);
		Button close = (Button)layer.getChildAt(1);
		// The test runs on the main thread, so runOnUiThread runs at once and the state changes
		// without idle(). The state is 0 before any open, 1 while shown and 2 once closed.
		assertEquals(0, MainGame.static_IsOpenWebDone());
		MainGame.static_OpenUrl("http://localhost/notice.html", "Close");
		assertEquals(1, MainGame.static_IsOpenWebDone());
		assertEquals(View.VISIBLE, layer.getVisibility());
		assertEquals("http://localhost/notice.html", shadowOf(web).getLastLoadedUrl());
		assertTrue(web.getSettings().getJavaScriptEnabled());
		assertEquals("Close", close.getText().toString());
		close.performClick();
		assertEquals(2, MainGame.static_IsOpenWebDone());
		assertEquals(View.GONE, layer.getVisibility());
		// Opening again and then closing through the bridge also ends at 2.
		MainGame.static_OpenUrl("http://localhost/notice.html", "Close");
		MainGame.static_CloseUrl();
		assertEquals(2, MainGame.static_IsOpenWebDone());
	}

	@Test
	public void noticeUpdateOpensTheStoreOrCloses() {
		MainGame.static_ShowNoticeUpdate("New version", "Update", "Later");
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("New version", shadowOf(d).getMessage().toString());
		// The negative button has no listener, so it only dismisses the dialog and starts no
		// activity.
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(d.isShowing());
		assertNull(shadowOf(app).getNextStartedActivity());
		MainGame.static_ShowNoticeUpdate("New version", "Update", "Later");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		Intent i = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals(Uri.parse("market://details?id=com.weltador.slg01.ptvc"), i.getData());
	}

	@Test
	public void downloadLinkResumesTheApkAndInstallsIt() throws Exception {
		byte[] apk = "PK-game-apk".getBytes();
		// Port 0 lets the system pick a free port, which is read back below to build the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			String range = ex.getRequestHeaders().getFirst("Range");
			// Handles only an open-ended "bytes=N-" range. Stripping non-digits from "bytes=4-"
			// leaves 4, so the server answers 206 with the last 7 bytes of the 11-byte body. With
			// no Range header it answers 200 with everything.
			int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
			ex.sendResponseHeaders(range == null ? 200 : 206, apk.length - from);
			ex.getResponseBody().write(apk, from, apk.length - from);
			ex.close();
		});
		server.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File file = new File(Environment.getExternalStorageDirectory(), "download/game.apk");
		file.getParentFile().mkdirs();
		// A 4-byte prefix of the body is already on disk as a partial file, so the download can
		// resume from byte 4. Either way, the file must end as the full 11 bytes.
		Files.write(file.toPath(), "PK-g".getBytes());

		WebView web = (WebView)((ViewGroup)content.getChildAt(1)).getChildAt(0);
		// Calls the listener that setWebLayout installed, as the WebView would for a download
		// link.
		shadowOf(web).getDownloadListener().onDownloadStart("http://127.0.0.1:" + server.getAddress().getPort()
				+ "/game.apk", "", "", "application/vnd.android.package-archive", apk.length);
		Intent i = null;
		// Polls up to 100 times, 50 ms apart (about 5 seconds), idling each time so work posted to
		// the main thread runs, until an install intent is started.
		for (int n = 0; i == null && n < 100; n++) {
			Thread.sleep(50);
			idle();
			i = shadowOf(app).getNextStartedActivity();
		}
		server.stop(0);
		assertEquals(Uri.fromFile(file), i.getData());
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
	}

	@Test
	public void signInTellsTheGameTheUserOrNone() {
		// Sign-in succeeds only for the user set here and comes back with a random session token.
		TivicloudPlatform.setTestUser("u1");
		MainGame.static_SdkLoginXM();
		assertEquals("u1", MainGame.J2CGetStringByType(1, null));
		// The combined string is expected as uid|session, with a non-empty session.
		String[] s = new String(MainGame.static_SdkGetString()).split("\\|");
		assertEquals("u1", s[0]);
		assertFalse(s[1].isEmpty());
		// Logout also clears the test user, so the next sign-in fails and both results are empty.
		MainGame.static_SdkLogout();
		assertEquals("", new String(MainGame.static_SdkGetString()));
		MainGame.static_SdkLoginXM();
		assertEquals("", MainGame.J2CGetStringByType(1, null));
		assertEquals("", new String(MainGame.static_SdkGetString()));
	}

	@Test
	public void paymentTellsTheGameTheOrderAndWhetherItIsPaid() {
		MainGame.static_SdkPayXM("A1|600");
		// By default the order is reported unpaid, as order|0.
		assertEquals("A1|0", MainGame.J2CGetStringByType(0, null));
		// Payment answers unpaid until this flag is set. It is reset at the end so it does not
		// carry into other tests.
		TivicloudPlatform.setTestPaid(true);
		MainGame.static_SdkPayXM("A2|600");
		assertEquals("A2|1", MainGame.J2CGetStringByType(0, null));
		MainGame.static_SdkPayItemXM("A3|gem|2");
		assertEquals("A3|1", MainGame.J2CGetStringByType(0, null));
		TivicloudPlatform.setTestPaid(false);
	}

	/**
	 * Robolectric only records startService calls, so this creates the service and feeds each
	 * recorded intent to onStartCommand, all with start ID 1.
	 */
	ServiceController<NotificationService> deliverToService() {
		ServiceController<NotificationService> s = Robolectric.buildService(NotificationService.class).create();
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
			s.withIntent(i).startCommand(0, 1);
		}
		return s;
	}

	String awaitNotificationText() throws Exception {
		NotificationManager nm = game.getSystemService(NotificationManager.class);
		// Polls up to 120 times, 50 ms apart (about 6 seconds). The first notification found is
		// returned, and its title must be SLG01 whatever title the test passed.
		for (int n = 0; n < 120; n++, Thread.sleep(50)) {
			for (Notification m : shadowOf(nm).getAllNotifications()) {
				assertEquals("SLG01", m.extras.getString(Notification.EXTRA_TITLE));
				return m.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
			}
		}
		return null;
	}

	@Test
	public void notificationShowsOnlyAfterItsDelay() throws Exception {
		// The due time is taken before adding, so reaching it proves the notification waited at
		// least its 1500 ms delay.
		long due = System.currentTimeMillis() + 1500;
		MainGame.static_NotifyAdd(1, "title", "one", 1500);
		ServiceController<NotificationService> s = deliverToService();
		assertEquals("one", awaitNotificationText());
		assertTrue(System.currentTimeMillis() >= due);
		s.destroy();
	}

	@Test
	public void notificationRemovedByIdIsNeverShown() throws Exception {
		MainGame.static_NotifyAdd(1, "title", "one", 1800);
		MainGame.static_NotifyRemove(1);
		// If the removed "one" had survived, its 1800 ms delay would post it before "two" at 3000
		// ms, and the first text read would be "one".
		MainGame.static_NotifyAdd(1, "title", "two", 3000);
		ServiceController<NotificationService> s = deliverToService();
		assertEquals("two", awaitNotificationText());
		s.destroy();
	}

	@Test
	public void removeAllDropsEveryPendingNotification() throws Exception {
		MainGame.static_NotifyAdd(1, "title", "one", 500);
		ServiceController<NotificationService> s = deliverToService();
		// -1 removes every pending message, and the service is expected to stop itself. "one", due
		// at 500 ms, must then never show.
		MainGame.static_NotifyRemove(-1);
		assertNotNull(shadowOf(app).getNextStoppedService());
		s.destroy();
		// A message added after the stop must still reach the screen through a fresh service.
		MainGame.static_NotifyAdd(2, "title", "two", 2000);
		s = deliverToService();
		assertEquals("two", awaitNotificationText());
		s.destroy();
	}
}
