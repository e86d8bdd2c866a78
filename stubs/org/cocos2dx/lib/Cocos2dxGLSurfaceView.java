/* Stand-in for the Cocos2d-x engine's GL view, which can't be had here: no renderer and no GL thread, so queueEvent runs the event at once. */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {

	private static Cocos2dxGLSurfaceView s_Instance = null;

	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
		s_Instance = this;
	}

	public static Cocos2dxGLSurfaceView getInstance() {
		return s_Instance;
	}

	@Override
	public void queueEvent(Runnable r) {
		r.run();
	}
}
