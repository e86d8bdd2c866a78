/* Stand-in for the sign-in and billing platform's client, which can't be had here: not the platform.
 * Sign-in succeeds only for a user that a test has set, and payment answers unpaid unless a test has set it paid. */
package com.tivicloud.engine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.tivicloud.event.handler.ExitHandler;

import java.util.UUID;

public class TivicloudPlatform {

	public interface Callback {
		void onResult(boolean success, String id, String token);
	}

	private static final TivicloudPlatform s_Instance = new TivicloudPlatform();
	private static String s_TestUser = null;
	private static boolean s_TestPaid = false;

	public static TivicloudPlatform getInstance() {
		return s_Instance;
	}

	public static void release() {
	}

	public static void setTestUser(String userId) {
		s_TestUser = userId;
	}

	public static void setTestPaid(boolean paid) {
		s_TestPaid = paid;
	}

	public void init(Activity activity, String appId, String appKey) {
	}

	public void login(Activity activity, Callback callback) {
		callback.onResult(s_TestUser != null, s_TestUser, s_TestUser == null ? null : UUID.randomUUID().toString());
	}

	public void logout() {
		s_TestUser = null;
	}

	public void pay(Activity activity, String orderNo, String productCode, int count, int amount, Callback callback) {
		callback.onResult(s_TestPaid, orderNo, null);
	}

	public void exit(Activity activity, final ExitHandler handler) {
		DialogInterface.OnClickListener l = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				handler.handle(which == DialogInterface.BUTTON_POSITIVE);
			}
		};
		new AlertDialog.Builder(activity).setMessage("Exit the game?")
				.setPositiveButton("Exit", l).setNegativeButton("Cancel", l).show();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onActivityStart() {
	}

	public void onActivityStop() {
	}

	public void onActivityPause() {
	}

	public void onActivityResume() {
	}

	public void onActivityRestart() {
	}

	public void onActivityNewIntent(Intent intent) {
	}
}
