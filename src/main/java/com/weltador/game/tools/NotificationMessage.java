/*
 * Holds a serializable notification request; the target intent is kept as a URI string and rebuilt
 * by getIntent. The single-ID constructor makes a request that only removes the notification with
 * that ID.
 */
package com.weltador.game.tools;

import android.app.Activity;
import android.content.Intent;

import java.io.Serializable;
import java.net.URISyntaxException;

public class NotificationMessage implements Serializable {
	private static final long serialVersionUID = 1L;

	//Activity与Intent不可序列化: 保存游戏的Activity与Intent的URI
	static Activity s_Activity = null;

	int m_ID;
	String m_Title = null;
	String m_Msg = null;
	long m_Time;
	int m_IconID = 0;
	String m_IntentUri = null;
	boolean m_IsRemoveOnly;

	public NotificationMessage(int _id, String _title, String _msg, long _time, int _iconID, Intent _intent, Activity _act) {
		m_ID = _id;
		m_Title = _title;
		m_Msg = _msg;
		m_Time = _time;
		m_IconID = _iconID;
		m_IntentUri = _intent.toUri(0);
		m_IsRemoveOnly = false;
		s_Activity = _act;
	}

	//只用于删除同ID的通知
	public NotificationMessage(int _id) {
		m_ID = _id;
		// The time is set to the moment the removal is requested.
		m_Time = System.currentTimeMillis();
		m_IsRemoveOnly = true;
	}

	public int getID() {
		return m_ID;
	}

	public String getTitle() {
		return m_Title;
	}

	public String getMsg() {
		return m_Msg;
	}

	public long getTime() {
		return m_Time;
	}

	public int getIconID() {
		return m_IconID;
	}

	public Intent getIntent() {
		try {
			// This parses with the same flags as toUri(0) in the constructor; a malformed URI is
			// logged and gives null.
			return Intent.parseUri(m_IntentUri, 0);
		} catch (URISyntaxException e) {
			e.printStackTrace();
			return null;
		}
	}

	public Activity getActivity() {
		return s_Activity;
	}

	public boolean isRemoveOnly() {
		return m_IsRemoveOnly;
	}
}
