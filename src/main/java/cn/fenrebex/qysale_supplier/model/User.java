/*
 * User profile rebuilt from Android's AccountManager. initUser reads the password through
 * getPassword and each other field from the account's user data by key. Helper readers turn
 * missing or malformed values into defaults: "" for strings, 0 for numbers and false for booleans.
 * updateUserType writes one field back, both to the user object returned by Const.user and to the
 * account's stored data.
 */
package cn.fenrebex.qysale_supplier.model;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import cn.fenrebex.qysale_supplier.utils.Const;

import com.velreren.utils.PControler2;

import java.io.Serializable;

public class User implements Serializable {
	private static final String USER_DATA = "user_data";
	private String loginName;
	private String id = "";
	private String name, phone, iconUrl = "", password;
	private int userType;
	private String bandingBossId, bandingBossName = "", token;
	private Account account;
	private boolean isDataOK;
	private float regFee;
	private static User user;
	private boolean isFirstLogin;
	private boolean isPaid;
	private static final long serialVersionUID = -7138088263745167020L;

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	public boolean isDataOK() {
		return isDataOK;
	}

	public void setDataOK(boolean isDataOK) {
		this.isDataOK = isDataOK;
	}

	public boolean isFirstLogin() {
		return isFirstLogin;
	}

	public void setFirstLogin(boolean isFirstLogin) {
		this.isFirstLogin = isFirstLogin;
	}

	public boolean isPaid() {
		return isPaid;
	}

	public void setPaid(boolean isPaid) {
		this.isPaid = isPaid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public float getRegFee() {
		return regFee;
	}

	public void setRegFee(float regFee) {
		this.regFee = regFee;
	}

	public Account getAccount() {
		return account;
	}

	public void setAccount(Account account) {
		this.account = account;
	}

	/**
	 * The account is stored last, after all reads, so getAccount returns the account these values
	 * came from.
	 */
	public void initUser(AccountManager accountManager, Account account) {
		// An account name of exactly 11 characters is taken as the phone number; any other length
		// falls back to the stored "phone" value.
		if (account.name.length() == 11) {
			setPhone(account.name);
		} else {
			setPhone(getStringData(accountManager, account, "phone"));
		}
		setPassword(accountManager.getPassword(account));
		setId(getStringData(accountManager, account, "id"));
		setUserType(getIntData(accountManager, account, "userType"));
		setDataOK(getBooleanData(accountManager, account, "isDataOK"));
		setPaid(getBooleanData(accountManager, account, "isPaid"));
		setName(getStringData(accountManager, account, "name"));
		setRegFee(getFloatData(accountManager, account, "regFee"));
		setIconUrl(getStringData(accountManager, account, "iconUrl"));
		setBandingBossId(getStringData(accountManager, account, "bandingBossId"));
		setBandingBossName(getStringData(accountManager, account, "bandingBossName"));
		setToken(getStringData(accountManager, account, "token"));
		setAccount(account);
	}

	/**
	 * Null or empty gives 0. A non-numeric value such as "abc" is logged and also gives 0, so
	 * callers cannot tell it apart from a stored 0.
	 */
	private int getIntData(AccountManager accountManager, Account account, String key) {
		String value = accountManager.getUserData(account, key);
		int v = 0;
		if (PControler2.isNotEmpty(value)) {
			try {
				v = Integer.valueOf(value);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return v;
	}

	private float getFloatData(AccountManager accountManager, Account account, String key) {
		String value = accountManager.getUserData(account, key);
		float v = 0;
		if (PControler2.isNotEmpty(value)) {
			try {
				v = Float.valueOf(value);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return v;
	}

	/**
	 * Null or empty becomes "", so every string set by initUser is non-null, which replaces the
	 * field defaults declared above.
	 */
	private String getStringData(AccountManager accountManager, Account account, String key) {
		String value = accountManager.getUserData(account, key);
		if (PControler2.isEmpty(value))
			value = "";
		return value;
	}

	/**
	 * Boolean.valueOf is true only for "true", in any case; null, an absent key or any other text
	 * yields false.
	 */
	private boolean getBooleanData(AccountManager accountManager, Account account, String key) {
		String value = accountManager.getUserData(account, key);
		return Boolean.valueOf(value);
	}

	@Override
	public String toString() {
		// Password, token and phone are not included in this text.
		return "userType:" + userType + "||isDataOK:" + isDataOK + "||isPaid:" + isPaid + "||name:" + name + "||regFee:" + regFee + "||bandingBossId:" + bandingBossId;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getBandingBossId() {
		return bandingBossId;
	}

	public void setBandingBossId(String bandingBossId) {
		this.bandingBossId = bandingBossId;
	}

	public String getBandingBossName() {
		return bandingBossName;
	}

	public void setBandingBossName(String bandingBossName) {
		this.bandingBossName = bandingBossName;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getToken() {
		return token;
	}

	public static void updateUserType(Context context, int userType) {
		// Nothing is written when no current user exists.
		if (Const.user(context) != null) {
			Const.user(context).setUserType(userType);
			// Stored as a decimal string, e.g. 2 becomes "2", which getIntData reads back as 2.
			AccountManager.get(context).setUserData(Const.user(context).getAccount(), "userType", userType + "");
		}
	}
}
