/*
 * Answers the system's account requests by sending them to LoginActivity: addAccount and
 * confirmCredentials each build an intent for that screen, and answer puts the caller's response
 * inside it and wraps it in the result bundle. The other operations throw or give fixed answers.
 */
package cn.fenrebex.qysale_supplier;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * The authenticator of LoginActivity.PARAM_ACCOUNT_TYPE accounts: adding an account and confirming
 * one's credentials open LoginActivity, which hands its result back through the response. It keeps
 * no tokens of its own.
 */
public class Authenticator extends AbstractAccountAuthenticator
{
	private final Context mContext;

	public Authenticator(Context context)
	{
		super(context);
		mContext = context;
	}

	@Override
	public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
			String[] requiredFeatures, Bundle options)
	{
		final Intent intent = new Intent(mContext, LoginActivity.class);
		intent.putExtra(LoginActivity.PARAM_AUTHTOKEN_TYPE, authTokenType);
		return answer(response, intent);
	}

	@Override
	public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options)
	{
		final AccountManager accountManager = AccountManager.get(mContext);
		final Intent intent = new Intent(mContext, LoginActivity.class);
		// getUserData gives null for a key the account lacks, so LoginActivity may receive a null
		// id or phone.
		intent.putExtra(LoginActivity.PARAM_USER_ID, accountManager.getUserData(account, "id"));
		intent.putExtra(LoginActivity.PARAM_USER_PHONE, accountManager.getUserData(account, "phone"));
		// This flag is what tells a credentials check apart from a new-account request, which
		// carries only the token type.
		intent.putExtra(LoginActivity.PARAM_CONFIRMCREDENTIALS, true);
		return answer(response, intent);
	}

	private static Bundle answer(AccountAuthenticatorResponse response, Intent intent)
	{
		// The response travels inside the intent, so the screen that opens can later deliver its
		// result to the waiting caller.
		intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
		final Bundle bundle = new Bundle();
		// A bundle holding KEY_INTENT, rather than a finished result, makes AccountManager start
		// that activity for the caller.
		bundle.putParcelable(AccountManager.KEY_INTENT, intent);
		return bundle;
	}

	@Override
	public Bundle editProperties(AccountAuthenticatorResponse response, String accountType)
	{
		// Editing properties, issuing tokens and updating credentials all throw, so callers must
		// not request them for these accounts.
		throw new UnsupportedOperationException();
	}

	@Override
	public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
			Bundle options)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public String getAuthTokenLabel(String authTokenType)
	{
		// No token types exist, so no label is given.
		return null;
	}

	@Override
	public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
			Bundle options)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features)
	{
		final Bundle result = new Bundle();
		// Every feature query answers false, whatever features are asked for.
		result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
		return result;
	}
}
