/*
 * Schedules local notifications for the game from a queue that lives in a static list shared by
 * every instance of this service. SendNotificationService starts the service with one message in
 * the intent extras, or stops it when given null. onStart appends each delivered message to the
 * queue. A daemon timer started in onCreate polls GetNextMsg once a second and posts any due
 * message through showNotification. Stopping the service cancels the timer and empties the queue,
 * so every pending notification is dropped.
 */
package com.weltador.game.tools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class NotificationService extends Service
{
	/**
	 * Pending messages in arrival order; static, so the queue is shared across service instances
	 * and outlives any one of them until onDestroy clears it.
	 */
	static List<NotificationMessage> m_MessageAdd = new ArrayList<NotificationMessage>();
	NotificationMessage m_Message = null;
	static String s_SerKey = null;
	static Intent s_Intent = null;
	static Activity s_Act = null;
	static int s_IconID = 0;
	Timer timerTimely = null;
	
	public NotificationService (Context context)
	{
	} 
	
	public NotificationService()
	{
	}
	
	/**
	 * The message goes into the extras under the package name, the same key onStart reads back. A
	 * null message stops the service instead, which clears the whole queue. Any exception is
	 * printed and swallowed.
	 */
	public static void SendNotificationService(Activity _act,NotificationMessage _m) {
		
		Intent i = new Intent();
		i.setClass(_act,NotificationService.class);

        try
        {
        	if (_m == null)
        	{
        		_act.stopService(i);
        	}
        	else
        	{
                Bundle bundle=new Bundle();
                bundle.putSerializable(ActivityTools.GetPackageName(),_m); 
                
                i.putExtras(bundle);

        		_act.startService(i);
        	}
        }
        catch (Exception e)
        {
        	System.out.println ("------------- Error: " + e.toString());
        }
    }
	
	/**
	 * Returns true only when a due, displayable message was moved into m_Message; handles at most
	 * one due entry per call, so a backlog drains one entry per timer tick.
	 */
	public synchronized boolean GetNextMsg()
	{   
		long m = System.currentTimeMillis();
		int s = m_MessageAdd.size();
		if (s > 0)
		{  
			for (int i=0; i < s; i ++)
			{    
				// A message is due once its time is strictly earlier than now; the scan stops at
				// the first due entry in list order, not at the earliest time.
				if (m_MessageAdd.get(i).getTime() < m)
				{   
					NotificationMessage tM = m_MessageAdd.get(i);
					if (tM.isRemoveOnly())
					{
						// Walks backward from the remove-only entry to the head, removing it and
						// every earlier entry with the same ID; going downward keeps the indices
						// still to be visited valid. Example: [A id 3 not yet due, B id 3
						// remove-only and due] leaves an empty list.
						for (int j = i; j >= 0; j --)
						{
							if (m_MessageAdd.get(j).getID() == tM.getID())
							{
								m_MessageAdd.remove(j);
							}
						}
						return false;
					}
					
					// Hands the message to the timer callback through a field; the same timer
					// thread then reads it.
					m_Message = tM;
					m_MessageAdd.remove(i);
					return true;
				}
			}
        }
		
		return false;
    }  
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	} 
	
	public void onCreate() {
		super.onCreate();
		
		// A daemon timer with no delay and a 1000 ms period, so a message is shown up to about a
		// second after its time.
		timerTimely = new Timer(true);
		timerTimely.schedule(new TimerTask() {  
	        @Override  
	        public void run() {
	        	if (GetNextMsg())
	        	{	
	        		showNotification(m_Message);
	        	}
	        }  
	    }, 0, 1000);
	}

	public synchronized void onDestroy() {
		timerTimely.cancel();
		m_MessageAdd.clear();
		super.onDestroy(); 
	} 

	 /**
	  * The default onStartCommand calls this; the null check covers a restart delivered without an
	  * intent.
	  */
	 public synchronized void onStart(Intent intent,int startId) {    
		if (intent != null)
		{		 
			NotificationMessage m = (NotificationMessage)intent.getSerializableExtra(getPackageName());
	 		m_MessageAdd.add(m);  
		} 
 }
	 
		public int onStartCommand(Intent intent, int flags, int startId) {
			
			return super.onStartCommand(intent, flags, startId);
		}
	 
	 /**
	  * Every notification uses ID 1024, so each new one replaces the one still showing. The
	  * builder path runs above API 15; older systems fill the legacy fields and add the default
	  * sound.
	  */
	 @SuppressWarnings("deprecation")
	public void showNotification(NotificationMessage m)
	{
		Intent _intent = m.getIntent();
		Activity _act = m.getActivity();
		
		PendingIntent contentIntent = PendingIntent.getActivity(this,0,_intent,0);
	 	NotificationManager notificationManager = (NotificationManager)_act.getSystemService(NOTIFICATION_SERVICE);
	 	
	    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
	    { 
	    	Notification.Builder builder = new Notification.Builder(_act);
	    	builder.setAutoCancel(true);
	    	builder.setContentTitle(m.getTitle());
	    	builder.setContentText(m.getMsg());
	    	builder.setContentIntent(contentIntent);
	    	builder.setSmallIcon(m.getIconID());
	    	builder.setWhen(m.getTime());
	    	
	    	Notification notification = builder.build();
	    	
	    	notificationManager.notify(1024, notification);
	     }
	    else
	    {
	        Notification notification = new Notification();  
	    	notification.icon = m.getIconID(); 	//设置图标
	    	notification.when = m.getTime();    //设置时间  
	    	notification.defaults = Notification.DEFAULT_SOUND; //设置声音
	    	notification.flags = Notification.FLAG_ONLY_ALERT_ONCE | Notification.FLAG_AUTO_CANCEL;
	    	notification.setLatestEventInfo(this, m.getTitle(), m.getMsg(), contentIntent);	
	    	
	    	notificationManager.notify(1024, notification);  
	     }
	 }
}
