/*
 * Main screen after login: a FragmentSwitcher holds four fragments in a fixed order, and a
 * RadioGroup of tabs picks which page is shown, with a fifth tab that logs out and closes the
 * screen. The activity stores itself in a static field so other code can reach it. On every resume
 * it shows an offline notice when Prefs reports a logout and no notice is already on screen.
 */
package cn.fenrebex.qysale_supplier;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;

import cn.fenrebex.qysale_supplier.fragment._0SendGsFragment;
import cn.fenrebex.qysale_supplier.fragment._1RefundMgFragment;
import cn.fenrebex.qysale_supplier.fragment._2RefundMoneyMgFragment;
import cn.fenrebex.qysale_supplier.fragment._3OrderQryFragment;
import cn.fenrebex.qysale_supplier.fragmentswitcher.FragmentStateArrayPagerAdapter;
import cn.fenrebex.qysale_supplier.fragmentswitcher.FragmentSwitcher;
import cn.fenrebex.qysale_supplier.utils.Const;
import cn.fenrebex.qysale_supplier.utils.PControler;
import cn.fenrebex.qysale_supplier.utils.Prefs;

import com.velreren.crash.report.ExceptionHandler;

public class HomeActivity extends FragmentActivity
{

	private AlertDialog offlineAlert;
	/**
	 * Set in onCreate to the latest instance; showOfflineAlert builds its dialog on this field, so
	 * it must be set before that method runs.
	 */
	public static HomeActivity sHomeActivity;
	private RadioButton[] tabButtons;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Installed before super.onCreate so that crashes during the rest of creation also go to
		// this handler.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_home);
		
		sHomeActivity = this;
		
		final FragmentSwitcher fragmentSwitcher = (FragmentSwitcher) findViewById(R.id.fragmentSwitcher);
		final FragmentStateArrayPagerAdapter fragmentAdapter = new FragmentStateArrayPagerAdapter(getSupportFragmentManager());
		// The positions here are the indexes the tab listener passes to setCurrentItem:
		// _0SendGsFragment is 0 through _3OrderQryFragment at 3, so reordering this list changes
		// which tab shows which page.
		fragmentAdapter.addAll(_0SendGsFragment.newInstance(), _1RefundMgFragment.newInstance(), _2RefundMoneyMgFragment.newInstance(), _3OrderQryFragment.newInstance());
		fragmentSwitcher.setAdapter(fragmentAdapter);
		
		// Five buttons for four pages; index 4 is the logout button, which has no page.
		tabButtons = new RadioButton[5];
		tabButtons[0] = (RadioButton) findViewById(R.id.send_gs);
		tabButtons[1] = (RadioButton) findViewById(R.id.refund_mg);
		tabButtons[2] = (RadioButton) findViewById(R.id.refund_MNmg);
		tabButtons[3] = (RadioButton) findViewById(R.id.order_qr);
		tabButtons[4] = (RadioButton) findViewById(R.id.logout);
		
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.rg);
		radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				switch(checkedId)
				{
					case R.id.send_gs:
					{
						fragmentSwitcher.setCurrentItem(0);
						break;
					}
					case R.id.refund_mg:
					{
						fragmentSwitcher.setCurrentItem(1);
						break;
					}
					case R.id.refund_MNmg:
					{
						fragmentSwitcher.setCurrentItem(2);
						break;
					}
					case R.id.order_qr:
					{
						fragmentSwitcher.setCurrentItem(3);
						break;
					}
					// The logout tab switches no page: it hands off to PControler.logout and then
					// finishes this screen.
					case R.id.logout://退出
					{
						PControler.logout(HomeActivity.this);
						finish();
						break;
					}
				}
			}
		});
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// The isShowing check keeps a later resume from stacking a second notice on top of one
		// still open.
		if(!(offlineAlert!=null && offlineAlert.isShowing()) && Prefs.isLogout(this))
		{
			showOfflineAlert();
		}
	}
	
	public void showOfflineAlert()
	{
		System.out.println(sHomeActivity);
		
		// With no stored user the name is empty, so the message shows empty parentheses.
		String userName = Const.user(this)==null?"":Const.user(this).getName();
		String logoutMsg = "<p><font color=\"#000000\">"+getString(R.string.yourAcc)+"("+userName+")"+getString(R.string.hasLoginInOtherDevice)+"</font></p>";
		// The dialog is kept so onResume can tell whether it is still showing; it is hosted on
		// sHomeActivity, which may be a newer instance than this.
		offlineAlert = PControler.showOfflineNoticeAlert(sHomeActivity, logoutMsg);
	}
}
