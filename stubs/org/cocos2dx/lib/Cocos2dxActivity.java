/* Stand-in for the Cocos2d-x engine's activity, which can't be had here: not the engine. It puts onCreateView()'s view on screen. */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public abstract class Cocos2dxActivity extends Activity {

	public abstract Cocos2dxGLSurfaceView onCreateView();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Cocos2dxHelper.s_Context = getApplicationContext();
		setContentView(onCreateView());
	}
}
