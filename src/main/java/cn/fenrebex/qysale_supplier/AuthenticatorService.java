/*
 * Creates one Authenticator when the service starts and returns its binder on every bind, so all
 * system requests share that instance.
 */
package cn.fenrebex.qysale_supplier;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hands the system the binder of the app's account authenticator (res/xml/authenticator.xml).
 */
public class AuthenticatorService extends Service
{
	private Authenticator mAuthenticator;

	@Override
	public void onCreate()
	{
		mAuthenticator = new Authenticator(this);
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return mAuthenticator.getIBinder();
	}
}
