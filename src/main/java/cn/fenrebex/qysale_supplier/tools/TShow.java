/*
 * Shows short on-screen messages through one static Toast that every call reuses, so a new message
 * replaces the text of the one on screen instead of queueing another. The string and resource-id
 * overloads all lead into show or showGravity. Those create the Toast from the application context
 * on first use, and afterwards only change its text.
 */
package cn.fenrebex.qysale_supplier.tools;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class TShow
{
	/**
	 * Shared by show and showGravity. Whichever runs first fixes the gravity and duration, and
	 * later calls only change the text.
	 */
	private static Toast toast;
	
	private TShow()
	{
	}
	
	public static void makeToast(Context context, int msgId, int duration)
	{
		show(context, null, msgId, duration);
	}
	
	public static void makeToast(Context context, String msg, int duration)
	{
		show(context, msg, 0, duration);
	}

	/**
	 * A null msg means msgId is used, and a msgId of 0 means there is none; with neither, nothing
	 * is created or shown. An empty msg still creates or re-texts the Toast, but the final check
	 * skips show().
	 */
	public static void show(Context context, String msg, int msgId, int duration)
	{
		if (context!=null)
		{
			if (toast==null)
			{
				if (msg!=null)
				{
					// The application context keeps this long-lived static Toast from holding on
					// to an Activity.
					toast = Toast.makeText(context.getApplicationContext(), msg, duration);
					toast.setGravity(Gravity.CENTER, 0, 0);
				}
				else if (msgId!=0)
				{
					toast = Toast.makeText(context.getApplicationContext(), msgId, duration);
					toast.setGravity(Gravity.CENTER, 0, 0);
				}
			}
			else
			{
				if (msg!=null)
					toast.setText(msg);
				else if (msgId!=0)
					toast.setText(msgId);
			}
			
			if (msg != null && msg.length() > 0)
				toast.show();
			else if (msgId != 0)
				toast.show();
		}
	}
	
	public static void makeToastGravity(Context context, int msgId, int duration, int gravity)
	{
		showGravity(context, null, msgId, duration, gravity);
	}
	
	public static void makeToastGravity(Context context, String msg, int duration, int gravity)
	{
		showGravity(context, msg, 0, duration, gravity);
	}

	public static void showGravity(Context context, String msg, int msgId, int duration, int gravity)
	{
		if (context!=null)
		{
			if (toast==null)
			{
				if (msg!=null)
				{
					toast = Toast.makeText(context.getApplicationContext(), msg, duration);
					
					// Offsets come from the Toast's own defaults, with the vertical one multiplied
					// by five; a default of 20, for example, becomes 100. The gravity argument
					// only takes effect here, when the shared Toast is first created.
					toast.setGravity(gravity, toast.getXOffset(), toast.getYOffset()*5);
					
					
				}  
				else if (msgId!=0)
				{
					toast = Toast.makeText(context.getApplicationContext(), msgId, duration);
					toast.setGravity(gravity, toast.getXOffset(), toast.getYOffset()*5);
				}
			}
			else
			{
				if (msg!=null)
					toast.setText(msg);
				else if (msgId!=0)
					toast.setText(msgId);
			}
			
			if (msg != null && msg.length() > 0)
				toast.show();
			else if (msgId != 0)
				toast.show();
		}
	}
}
