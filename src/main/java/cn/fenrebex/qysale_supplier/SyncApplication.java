package cn.fenrebex.qysale_supplier;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.TargetApi;
import android.app.Application;
import android.content.ContentResolver;
import android.os.Build;

import cn.fenrebex.qysale_supplier.model.User;
import cn.fenrebex.qysale_supplier.utils.TodoContentProvider;

public class SyncApplication extends Application
{
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public User getAccUser()
	{
		final AccountManager accountManager = AccountManager.get(this);
		Account[] accounts = accountManager.getAccountsByType(LoginActivity.PARAM_ACCOUNT_TYPE);
		
		// No account of this type means no logged-in user, so null is returned.
		if(accounts.length==0){
			return null;
		}
		
		// 取第一个可同步的账户
		Account account = null;
		// Accounts that LoginActivity.finishLogin made not syncable are skipped; if none is
		// syncable, account stays null and initUser still receives that null.
		for(Account temp : accounts){
			if(ContentResolver.getIsSyncable(temp, TodoContentProvider.AUTHORITY) > 0){
				account = temp;
				break;
			}
		}
		
		User user = new User();
		user.initUser(accountManager, account);
		return user;
	}

}
