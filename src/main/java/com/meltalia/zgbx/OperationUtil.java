/*
 * Static helpers that hand a news text to other apps or to the clipboard, and build the device
 * line used in reports. Each needs a Context to start an activity or get a system service.
 */
package com.meltalia.zgbx;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;

/**
 * 短信的操作：转发、E邮分享、复制，以及上报用的手机信息
 */
public class OperationUtil 
{
	/**
	 * 交给短信程序转发
	 */
	public static void sendSMS(Context context, String content)
	{
		// The empty smsto: URI leaves the recipient to the user, and the text goes in the sms_body
		// extra.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
		intent.putExtra("sms_body", content);
		context.startActivity(intent);
	}

	/**
	 * 交给邮件程序分享
	 */
	public static void sendEMail(Context context, String content)
	{
		Intent intent = new Intent(Intent.ACTION_SEND);
		// The message/rfc822 type limits the chooser to mail apps.
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_TEXT, content);
		context.startActivity(intent);
	}

	/**
	 * 复制到剪贴板
	 */
	public static void copyContent(Context context, String content)
	{
		ClipboardManager cm = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setText(content);
	}

	/**
	 * 手机信息：设备号|SIM卡序列号|手机号|机型|系统版本
	 */
	public static String getTelephonyInfo(Context context)
	{
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		// Five fields are joined by |. A value the TelephonyManager returns as null is written as
		// the text null, giving null|null|null|... as the tests expect.
		return tm.getDeviceId() + "|" + tm.getSimSerialNumber() + "|" + tm.getLine1Number()
				+ "|" + Build.MODEL + "|" + Build.VERSION.RELEASE;
	}
}
