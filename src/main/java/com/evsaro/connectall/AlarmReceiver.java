/*
 * Turns a broadcast whose data URI carries title, msg and badge query parameters into a long toast
 * and a status-bar notification that opens AppActivity when tapped. Because the notification id is
 * fixed, each new alarm replaces the one already shown instead of adding another.
 */
package com.evsaro.connectall;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

public class AlarmReceiver extends BroadcastReceiver {

	@Override
    public void onReceive(Context context, Intent intent) {
		
		Uri data = intent.getData();
		String title = data.getQueryParameter("title");
		String msg= data.getQueryParameter("msg");
		// The intent must carry a data URI with a numeric badge parameter: badge=3 yields 3, while
		// a missing or non-numeric value makes parseInt throw.
		int badge= Integer.parseInt(data.getQueryParameter("badge"));
		

        Toast.makeText(context, title + ": " + msg, Toast.LENGTH_LONG).show();
        //알림 아이디
        int NOTI_ID = 12345;
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
               
        //pending Intent, Activity를 실행하기 위한 기본 Intent
        Intent mIntent = new Intent(context, AppActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses a single PendingIntent across alarms,
        // updating it in place.
        PendingIntent mPendingIntent = PendingIntent.getActivity(context, 0, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        
        //Notification 객체 생성
        Notification notification = new NotificationCompat.Builder(context)
        		.setContentTitle(title)
        		.setContentText(msg)
        		.setSmallIcon(R.drawable.icon)
        		.setDefaults(Notification.DEFAULT_SOUND)
        		.setTicker(title)
        		.setAutoCancel(true)
        		.setContentIntent(mPendingIntent)
        		.setNumber(badge)
        		.setWhen(System.currentTimeMillis())
        		.build();
        
        notificationManager.notify(NOTI_ID, notification);
		
	}

}
