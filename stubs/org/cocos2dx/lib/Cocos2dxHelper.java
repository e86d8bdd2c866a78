/* Stand-in for the Cocos2d-x engine's helper, which can't be had here: the writable path is the app's files folder. */
package org.cocos2dx.lib;

import android.content.Context;

public class Cocos2dxHelper {

	static Context s_Context = null;

	public static String getCocos2dxWritablePath() {
		return s_Context.getFilesDir().getAbsolutePath();
	}
}
