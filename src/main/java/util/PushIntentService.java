/*
 * Receives push SDK callbacks and forwards only two of them to the app through in-process local
 * broadcasts. Pass-through payloads go out as action "TaskMessage" with a string extra, and a new
 * client id goes out as action "PushClientId" with extra "ClientId". Every other callback is left
 * empty, so those events are dropped.
 */
package util;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

/**
 * 继承 GTIntentService 接收个推消息，透传消息和 cid 通过本地广播转发
 */
public class PushIntentService extends GTIntentService
{
    /**
     * Reassigned from the callback's context on each message before it is used.
     */
    private LocalBroadcastManager broadcastManager;

    /**
     * @param context   上下文
     * @param msg       消息内容
     */
    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg)
    {
		// 获取是否已经打开
		Boolean isturnon = PushManager.getInstance().isPushTurnedOn(this);
		// Turns push back on if it is currently off, before the payload is forwarded.
		if (!isturnon)
		{
			PushManager.getInstance().turnOnPush(this);
		}
		// 获取透传消息
		byte[] payload = msg.getPayload();
		// 将透传消息转换为字符串
		String msgResult = new String(payload);
		// 获取本地广播
		broadcastManager = LocalBroadcastManager.getInstance(context);
		// 意图对象
		Intent intent = new Intent("TaskMessage");
		// 设置value、key
		intent.putExtra("TaskMessage", msgResult);
		// 发送广播
		broadcastManager.sendBroadcast(intent);
    }

    /**
     * Receivers listening for "PushClientId" get the id in the "ClientId" extra; a null id is sent
     * as is.
     */
    @Override
    public void onReceiveClientId(Context context, String clientid)
    {
		broadcastManager = LocalBroadcastManager.getInstance(context);
		// 意图对象
		Intent intent = new Intent("PushClientId");
		// 设置value、key
		intent.putExtra("ClientId", clientid);
		// 发送广播
		broadcastManager.sendBroadcast(intent);
    }

    /**
     * The online state, command results, notification arrival and clicks, and the service pid are
     * all ignored.
     */
    @Override
    public void onReceiveOnlineState(Context context, boolean online) {}

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {}

    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage msg) {}

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage msg) {}

    @Override
    public void onReceiveServicePid(Context context, int pid) {}
}
