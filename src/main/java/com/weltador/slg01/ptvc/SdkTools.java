/*
 * Routes sign-in, sign-out and payment through TivicloudPlatform. Results go back to the game
 * through MainGame's static fields and J2C callbacks. Payment strings from the game are split on
 * '|' and parsed before pay is called.
 */
package com.weltador.slg01.ptvc;

import android.app.Activity;

import com.tivicloud.engine.TivicloudPlatform;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

//平台登陆与支付
public class SdkTools {

	public void init(Activity _act, String _appId, String _appKey) {
		TivicloudPlatform.getInstance().init(_act, _appId, _appKey);
	}

	public void SdkLogin(Activity _act) {
		TivicloudPlatform.getInstance().login(_act, new TivicloudPlatform.Callback() {
			public void onResult(boolean _success, String _userId, String _token) {
				MainGame.s_IsLoginWin = _success;
				MainGame.s_GameSDKUID = _success ? _userId : "";
				MainGame.s_GameSessionID = _success ? _token : "";

				// The static fields are written first, then J2CLoginBack is queued on the GL
				// view's event queue with the UID, which is empty on failure.
				Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
					public void run() {
						MainGame.J2CLoginBack(MainGame.s_GameSDKUID);
					}
				});
			}
		});
	}

	public void logOut() {
		TivicloudPlatform.getInstance().logout();
		// Only the login flag is cleared here; the UID and session fields keep their last values.
		MainGame.s_IsLoginWin = false;
	}

	//_payStr: 订单号|金额(分)
	public void SdkPayment(Activity _act, String _payStr) {
		String[] s = _payStr.split("\\|");
		// "A1|600" gives order A1 and amount 600, with no product code and count 0. A missing
		// field throws ArrayIndexOutOfBoundsException and a non-number throws
		// NumberFormatException.
		pay(_act, s[0], null, 0, Integer.parseInt(s[1]));
	}

	//_itemStr: 订单号|商品代码|数量
	public void SdkPaymentItem(Activity _act, String _itemStr) {
		String[] s = _itemStr.split("\\|");
		// "A3|gem|2" gives order A3, product gem, count 2 and amount 0.
		pay(_act, s[0], s[1], Integer.parseInt(s[2]), 0);
	}

	//支付结果: 订单号|1 成功, 订单号|0 失败
	void pay(Activity _act, final String _orderNo, String _productCode, int _count, int _amount) {
		TivicloudPlatform.getInstance().pay(_act, _orderNo, _productCode, _count, _amount, new TivicloudPlatform.Callback() {
			public void onResult(boolean _success, String _id, String _token) {
				// A paid order A2 is reported as "A2|1", an unpaid one as "A2|0".
				MainGame.J2CPayBackJava(_orderNo + (_success ? "|1" : "|0"));
			}
		});
	}
}
