/*
 * Runs the game inside a cocos2d-x activity and exposes static bridge methods that reach it
 * through s_Game. Because onCreate sets s_Game and s_AppContext, every bridge call that touches
 * them needs onCreate to have run first. Platform UI work is posted to the UI thread, and the
 * pay-back result is queued to the GL thread for the native J2CPayBack. Lifecycle callbacks are
 * forwarded to TivicloudPlatform, and JPushInterface is told about pause and resume. Notification
 * requests are turned into NotificationMessage objects for NotificationService.
 */
package com.weltador.slg01.ptvc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import cn.jpush.android.api.JPushInterface;

import com.weltador.game.tools.ActivityTools;
import com.weltador.game.tools.NotificationMessage;
import com.weltador.game.tools.NotificationService;
import com.tivicloud.engine.TivicloudPlatform;
import com.tivicloud.event.handler.ExitHandler;

import java.io.File;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;

@SuppressLint({ "SetJavaScriptEnabled", "InlinedApi", "NewApi" })
public class MainGame extends Cocos2dxActivity {
	
	// Set in onCreate; the static bridge methods reach the activity and UI thread only through
	// this field.
	public static MainGame s_Game = null;	
	public static Context s_AppContext = null;
	public static SdkTools s_SdkXmTools = null;
	public static String s_GameSDKUID = "";
	public static String s_GameSessionID = "";
	public static boolean s_IsLoginWin = false;
	public static String s_PayItemStr = null;
	public static String s_PayStr = null;
	// Hand-off state for static_DoSomething: the request type and parameter, a flag held until the
	// UI runnable finishes, and the time of the last accepted type 0 or 1 call.
	public static int s_SomethingType = -1;
	public static String s_SomethingParam = null;
	public static boolean s_SomethingLock = false;
	public static long s_SomethingTime = 0;
	public static String s_PayBackString = null;
	
	static {
        // Loads the native library that the native methods declared below bind to.
        System.loadLibrary("game");
    }
	
	public static void static_AndroidInit()
	{ 
    }

	public static byte[] static_GetVersionCode()
	{ 
		// Sends the version code as its decimal text. Example: 12 becomes the bytes of "12".
		return (ActivityTools.GetPackageVersionCode() + "").getBytes();
	}
	
	public static byte[] static_GetVersionName()
	{  
		return ActivityTools.GetPackageVersionName().getBytes();
	}
	
	public static void static_DeleteForAll(String _path)
	{
		ActivityTools.DeleteForAll(new File(_path)); 
	}
	
	public static byte[] static_SdkGetString()
    {
		// Logged in, this gives "uid|session"; otherwise it gives an empty array.
		return (s_IsLoginWin ? s_GameSDKUID + "|" + s_GameSessionID : "").getBytes();
    }
	
	public static void static_SdkRecharge(String _goods, String _player) {

    }
	
	// The runnable reads the static field when it runs on the GL thread, so two calls before it
	// runs both deliver the later string.
	public static void J2CPayBackJava(String _backStr) {
		
		s_PayBackString = _backStr;
		
    	Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable(){
            @Override
            public void run() { 
            	J2CPayBack(s_PayBackString);
            }
        });
	}
	
	public static void static_SdkPayment(String _no, String _gno) {

    }
	
	public static void static_SdkLogout() {
		// SDK calls are posted to the UI thread because these bridge methods may be called from
		// another thread.
		s_Game.runOnUiThread(new Runnable() {
            public void run() {
            	s_SdkXmTools.logOut();
            }
        });
    }
	
	public static void static_SdkLogin() {

    }
	 
	public static void static_SdkBind()
    {
		
    }
	
	public static void static_SdkLoginXM() {
		
		s_Game.runOnUiThread(new Runnable() {
            public void run() {
            	s_SdkXmTools.SdkLogin(s_Game);
            }
        });
    }
	
	public static void static_SdkPayItemXM(String _payStr) 
	{
		s_PayItemStr = _payStr;
		
		// Like J2CPayBackJava, this runnable reads the stored string at run time, not at call
		// time.
		s_Game.runOnUiThread(new Runnable() {
            public void run() {
            	s_SdkXmTools.SdkPaymentItem(s_Game, s_PayItemStr);
            }
        });
	}
	
	public static void static_SdkPayXM(String _payStr) {
		
		s_PayStr = _payStr;
		
		s_Game.runOnUiThread(new Runnable() {
            public void run() {
            	s_SdkXmTools.SdkPayment(s_Game, s_PayStr);
            }
        });
    }
	
	public static void static_DoSomething(final int _type, final String _param)
	{	
		// Only types 0 and 1 are debounced: a call within 500 ms of the last accepted one is
		// dropped. Example: accepted at 1000 ms, a call at 1400 is dropped, a call at 1501 is
		// accepted.
		if (_type == 0 || _type == 1)
		{		
			long t = System.currentTimeMillis();
			if (t - s_SomethingTime <= 500)
			{
				System.out.println ("Key Wait");
				return;
			}
			
			// The time is recorded before the lock check, so a call that the lock then rejects
			// still restarts the 500 ms window.
			s_SomethingTime = t;
		}
		
		if (s_SomethingLock)
		{
			System.out.println ("Waiting for Something Lock !");
			return;
		}

		// Set here and cleared only by the UI runnable, so any call made while one is pending is
		// dropped rather than queued.
		s_SomethingLock = true; 
		
		s_SomethingType = _type;
		s_SomethingParam = _param;
		
		s_Game.runOnUiThread(new Runnable() {
            public void run() {
            	
            	switch (s_SomethingType)
            	{
            	case 0:
            	default:
            		break;
            	
            	case 1:
            		break;
            	
            	case 2:
            		 
            		break;
            	}
            	
            	s_SomethingLock = false; 
            }
        });
		
	}
	
	public static byte[] static_GetSomething(final int _type, final String _param)
	{
		switch (_type)
		{
		case 0:  
			break;
		}
		return null;
	}
	
	public static void static_CloseUrl()
	{
		ActivityTools.CloseUrl(); 
	}
	
	public static void static_ShowNoticeUpdate(String text,String btnText1,String btnText2)
	{
		ActivityTools.ShowNoticeUpdate(text, btnText1, btnText2); 
	}
	
	public static void static_OpenStore()
	{
		ActivityTools.NoticeOpenStore();
	}
	
	public static void static_OpenUrl(String _url,String _name)
	{
		ActivityTools.OpenUrl(_url,_name);
	}
	
	// The title comes from the app_name resource rather than the argument, and _time is added to
	// the current time. Example: 60000 shows it on the first timer tick after a minute. Tapping
	// the notification opens MainGame.
	public static void static_NotifyAdd(int _id,String _title,String _text,long _time)
	{
		NotificationMessage m = new NotificationMessage(_id,
				s_AppContext.getResources().getString(R.string.app_name),_text, 
	    		System.currentTimeMillis () + _time,R.drawable.icon,new Intent(s_Game,MainGame.class),s_Game);
		
		NotificationService.SendNotificationService(s_Game,m);
	}
	
	public static void static_NotifyRemove(int _id)
	{
		// An ID of -1 stops the notification service, which drops every pending message; any other
		// ID queues a remove-only message for that ID.
		if (_id == -1)
		{
			NotificationService.SendNotificationService(s_Game,null);
		}
		else
		{ 
			NotificationMessage m = new NotificationMessage(_id);
			NotificationService.SendNotificationService(s_Game,m);
		}
	}
	
	public static int static_IsOpenWebDone() { 
		return ActivityTools.WebState();
	}
	
	//判断是否是wifi
	public static boolean static_IsWifi() 
	{ 
		return ActivityTools.IsWifi(); 
	}
	
	public static void static_InstallApk(String _path,String _file)
	{
		ActivityTools.InstallApk(s_Game,_path,_file);
	}
	
	public static native void J2CPayBack(String _backStr);
	
	public static native void J2CLoginBack(String _userIdStr);
	public static native String J2CGetStringByType(int _type,String _param); 

	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		// The arguments ask for red 5, green 6 and blue 5 bits, no alpha, a 16-bit depth buffer
		// and an 8-bit stencil buffer.
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
		
		return glSurfaceView;
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Publishes this activity to the static bridge methods before any other setup.
        s_Game = this;
        s_AppContext = this.getApplicationContext();
        
		Window window = getWindow();
		// Full screen, and the screen is kept on while the game is showing.
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				   WindowManager.LayoutParams.FLAG_FULLSCREEN);
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
		ActivityTools.GetInstance().init(this);
		ActivityTools.GetInstance().setWebLayout(this);
		
		ActivityTools.SetWritePath(Cocos2dxHelper.getCocos2dxWritablePath());
		
		//xm登陆
		s_SdkXmTools = new SdkTools();
		// SdkTools must exist before the login and payment bridge methods are called, since they
		// dereference s_SdkXmTools.
		s_SdkXmTools.init(this,null,null);
		
		 //设置开启日志,发布时请关闭日志
        JPushInterface.setDebugMode(true); 
        //初始化 JPush
        JPushInterface.init(this);
    }
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results go to the platform first so that its own requests are handled before the
		// activity sees them.
		TivicloudPlatform.getInstance().onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		TivicloudPlatform.release();
		super.onDestroy();
		// Killing the process after the super call ends the native engine and any threads still
		// running, such as a download.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Only the first back press, with no repeats, opens the platform exit dialog; returning
		// true consumes the key, so the default back handling does not run.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			// 显示云游的默认退出界面
			TivicloudPlatform.getInstance().exit(this, new ExitHandler() {

				@Override
				protected void onExit() {

					// Finishing the activity here leads to onDestroy, which ends the process.
					MainGame.this.finish();

				}

				@Override
				protected void onCancel() {

				}
			});

			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onStart() {
		// Each lifecycle callback tells the platform first and then calls super.
		TivicloudPlatform.getInstance().onActivityStart();
		super.onStart();
	}

	@Override
	protected void onStop() {
		TivicloudPlatform.getInstance().onActivityStop();
		super.onStop();
	}

	@Override
	protected void onPause() {
		TivicloudPlatform.getInstance().onActivityPause();
		JPushInterface.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		TivicloudPlatform.getInstance().onActivityResume();
		JPushInterface.onResume(this);
		super.onResume();
	}

	@Override
	protected void onRestart() {
		TivicloudPlatform.getInstance().onActivityRestart();
		super.onRestart();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		TivicloudPlatform.getInstance().onActivityNewIntent(intent);
		super.onNewIntent(intent);
	}
}
