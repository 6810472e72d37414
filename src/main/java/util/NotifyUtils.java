/*
 * Shows a single download notification with a custom RemoteViews layout, updates its percent text
 * and progress bar in place, and later gives it a tap action. show must run first because it
 * creates the shared static views, notify and notifyMgr, which update and updateIntent then
 * change. Every call reposts under the same NOTIFY_ID, so the system replaces the one notification
 * rather than adding more.
 */
package util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.melviza.xuntusg.R;

/**
 * 下载通知
 * 
 */
@SuppressWarnings("deprecation")
public final class NotifyUtils
{
	/** SD卡更新文件地址 */
	private static final String UPGRADE_FILE = Environment.getExternalStorageDirectory() + "/netease/upgrade/newversion.apk";

	/** 通知栏id */
	private static final int NOTIFY_ID = 12345;
	
	/** 通知 */
	private static Notification notify;
	
	/** 通知栏视图 */
	private static RemoteViews views;

	/** 通知栏管理器 */
	private static NotificationManager notifyMgr;

	/**
	 * 更新进度
	 * 
	 * @param down
	 *            已经下载
	 * @param total
	 *            文件大小
	 */
	public static void update(int down, int total)
	{
		// Integer percent, for example down 512 and total 2048 gives 51200 / 2048 = 25. total must
		// not be zero, and down * 100 leaves int range once down passes about 21.4 million.
		int percent = down * 100 / total;
		views.setTextViewText(R.id.textView1, percent + "%");
		// Max is total and progress is down, so the bar needs no scaling; false keeps it
		// determinate.
		views.setProgressBar(R.id.progressBar1, total, down, false);

		// Edits to the RemoteViews only reach the screen when the notification is posted again
		// under the same id.
		notifyMgr.notify(NOTIFY_ID, notify);
	}

	/**
	 * 设置通知点击意图，点击后自动取消通知
	 */
	public static void updateIntent(Context context, Intent intent)
	{
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				intent, 0);
		notify.contentIntent = contentIntent;
		// Plain assignment replaces any earlier flags, so auto-cancel becomes the only flag set.
		notify.flags = Notification.FLAG_AUTO_CANCEL;
		notifyMgr.notify(NOTIFY_ID, notify);
	}

	/**
	 * 显示通知
	 */
	public static void show(Context context)
	{
		// Placeholder tap action wrapping an empty Intent, until updateIntent replaces it.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(), 0);
		views = new RemoteViews(context.getPackageName(),
				R.layout.custom_notify);
		notifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		NotificationChannel receptionChannel;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
			// Channels exist only from Android O. The same id "1" is given to the builder below,
			// and the null sound keeps repeated progress posts silent.
			receptionChannel = new NotificationChannel("1","Channel1", NotificationManager.IMPORTANCE_DEFAULT);
			receptionChannel.setSound(null,null);
			notifyMgr.createNotificationChannel(receptionChannel);
		}

		notify = new NotificationCompat.Builder(context,"1")
				.setSmallIcon(R.drawable.logo)
				.setTicker("tickerText")
				.setWhen(System.currentTimeMillis())
				.setContent(views)
				.setContentIntent(contentIntent)
				.setSound(null)
				.build();

		notifyMgr.notify(NOTIFY_ID, notify);
	}

	/**
	 * 私有构造方法
	 */
	private NotifyUtils()
	{
	}
}
