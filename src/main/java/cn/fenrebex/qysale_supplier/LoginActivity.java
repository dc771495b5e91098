/*
 * Login screen that also serves as an account authenticator screen. onCreate reads an earlier user
 * id, phone, token type and confirm flag from the launching intent and pre-fills the phone field.
 * handleButton checks both fields, then runs LoginTask with the phone and the MD5 hash of the
 * password. A User result leads to finishLogin, which turns off syncing for an earlier, different
 * account, returns the account name and type as the authenticator result, and opens the home
 * screen; any other result shakes the inputs.
 */
package cn.fenrebex.qysale_supplier;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenrebex.qysale_supplier.model.User;
import cn.fenrebex.qysale_supplier.task.LoginTask;
import cn.fenrebex.qysale_supplier.utils.TodoContentProvider;

import com.velreren.adapter.listener.SimpleTaskListener;
import com.velreren.utils.Const2;
import com.velreren.utils.MD5Util;
import com.velreren.utils.PControler2;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.io.Serializable;

public class LoginActivity extends AccountAuthenticatorActivity
{
	public static final String PARAM_USER_ID = "userId";
	public static final String PARAM_USER_PHONE = "userPhone";
	public static final String PARAM_AUTHTOKEN_TYPE = "authtokenType";
	/**
	 * SyncApplication looks up accounts by this same value, so it also fixes which stored accounts
	 * count as this app's.
	 */
	public static final String PARAM_ACCOUNT_TYPE = LoginActivity.class.getCanonicalName();
	public static final String PARAM_CONFIRMCREDENTIALS = "confirmCredentials";
	public static final long SYNC_FREQUENCY = 60*60;  // 1 hour (in seconds)
	private static final String TAG = LoginActivity.class.getCanonicalName();
	
	
	private TextView btnLogin;
	private EditText etPhoneNum;
	private EditText etPassword;
	
	
	private AccountManager mAccountManager;
	private String mAuthToken;
	private String mAuthTokenType;
	private Boolean mConfirmCredentials=false;
	protected String mFilledUserId;//曾经登录的用户id，如果不是新用户，这里应该有值！
	protected String mFilledUserPhone;//曾经登录的用户号码，如果不是新用户，这里应该有值！
	
	private LoginActivity getContext(){return this;}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT)
		{
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		
		mAccountManager = AccountManager.get(this);
		final Intent intent = getIntent();
		mFilledUserId = intent.getStringExtra(PARAM_USER_ID);
		mFilledUserPhone = intent.getStringExtra(PARAM_USER_PHONE);
		mAuthTokenType = intent.getStringExtra(PARAM_AUTHTOKEN_TYPE);
		// Defaults to false when the extra is absent.
		mConfirmCredentials = intent.getBooleanExtra(PARAM_CONFIRMCREDENTIALS, false);
		
		Log.i(TAG, "    request new: " + mFilledUserPhone);
		
		setContentView(R.layout.ac_login);
		
		initViews();
	}
	
	private void initViews()
	{
		etPhoneNum = ((EditText)findViewById(R.id.etLoginName));
		etPassword = ((EditText)findViewById(R.id.etPassword));
		
		etPhoneNum.setText(mFilledUserPhone);
		// In developer mode the pre-filled phone is overwritten with fixed test credentials.
		if(Const2.DEVELOPER_MODE2){
			etPhoneNum.setText("text");
			etPassword.setText("123456");
		}
	}
	
	private void animLoginUI()
	{
		YoYo.with(Techniques.Shake).duration(1000).playOn(etPhoneNum);
		YoYo.with(Techniques.Shake).duration(1000).playOn(etPassword);
	}
	
	/**
	 * Dispatches on the clicked view's id; only btnLogin does anything, any other view falls to
	 * default.
	 */
	public void handleButton(View v)
	throws ClassNotFoundException
	{
		switch(v.getId()){
			case R.id.btnLogin:
				String username = etPhoneNum.getText().toString();
				String password = etPassword.getText().toString();
				// The phone is checked before the password, so with both empty only the phone
				// message shows; either failure shakes both fields.
				if(TextUtils.isEmpty(username)){
					PControler2.makeToast(this, R.string.phoneNumIsEmpty, Toast.LENGTH_LONG);
					animLoginUI();
				} else if(TextUtils.isEmpty(password)){
					PControler2.makeToast(this, R.string.passwordIsEmpty, Toast.LENGTH_LONG);
					animLoginUI();
				} else {
					LoginTask task = new LoginTask(this);
					task.setOnTaskListener(new SimpleTaskListener(){
						@Override
						public void onPostReturn(Serializable result)
						{
							// Anything other than a User, null included, counts as a failed login
							// and only shakes the fields.
							if(result instanceof User){
								finishLogin((User) result);
							} else {
								animLoginUI();
							}
						}
					});
					// Runs on the shared limited executor; the task gets the MD5 string of the
					// password, not the typed text.
					task.executeOnExecutor(Const2.LIMITED_TASK_EXECUTOR2, username, MD5Util.getMD5String(password));
				}
				break;
			default:
				break;
		}
	}
	
	private void finishLogin(User user)
	{
		// Only when an earlier user id was passed in and differs from the new user's id, that old
		// account is made not syncable for the provider, auto-sync is turned off and its periodic
		// sync removed. removePeriodicSync matches on the extras bundle, so the empty Bundle
		// removes only a periodic sync added with empty extras.
		if(PControler2.isNotEmpty(mFilledUserId) && !mFilledUserId.equals(user.getId())){
			//先取消旧account对象的同步
			Account account = new Account(mFilledUserId, PARAM_ACCOUNT_TYPE);
			ContentResolver.setIsSyncable(account, TodoContentProvider.AUTHORITY, 0);
			ContentResolver.setSyncAutomatically(account, TodoContentProvider.AUTHORITY, false);
			ContentResolver.removePeriodicSync(account, TodoContentProvider.AUTHORITY, new Bundle());
		}

		final Intent intent = new Intent(this, HomeActivity.class);
		intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, user.getId());
		intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, PARAM_ACCOUNT_TYPE);
		// The token is added only when the caller asked for exactly this token type.
		if (mAuthTokenType != null	&& mAuthTokenType.equals(PARAM_AUTHTOKEN_TYPE))
			intent.putExtra(AccountManager.KEY_AUTHTOKEN, mAuthToken);
		// The authenticator reply is the intent's extras: account name and type, plus the token
		// when it was added.
		this.setAccountAuthenticatorResult(intent.getExtras());
		this.setResult(RESULT_OK, intent);
		// The same intent both sets the result and starts HomeActivity, which receives these
		// account extras.
		startActivity(intent);
		finish();
	
	}

}
