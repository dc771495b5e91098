/*
 * Single-fragment host screen: the FRAGMENT_ID extra, a view id, picks which of six fragments to
 * show and which title string to use. On a fresh start it creates the fragment and adds it under a
 * tag; after recreation it looks the fragment up by that tag instead. onStart installs a centred
 * title view in the action bar, and activity results, click callbacks and the Back key are passed
 * to the hosted fragment.
 */
package cn.fenrebex.qysale_supplier;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.fenrebex.qysale_supplier.fragment.ExpressFragment;
import cn.fenrebex.qysale_supplier.fragment.OrderDetailFragment;
import cn.fenrebex.qysale_supplier.fragment.WebViewFragment;
import cn.fenrebex.qysale_supplier.fragment._0SendGsFragment;
import cn.fenrebex.qysale_supplier.fragment._1RefundMgFragment;
import cn.fenrebex.qysale_supplier.fragment._3OrderQryFragment;

import com.velreren.crash.report.ExceptionHandler;

public class OldModulesActivity extends SwipeBackActivity{
	
	/**
	 * Intent extra and saved-state key; its value is a view id such as R.id.orderItem, not an
	 * index, and 0 means none was given.
	 */
	public static final String FRAGMENT_ID = "FRAGMENT_ID";

	private int titleRes;

	protected Fragment mFr = null;
	private TextView tvTitle;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Copies the id from the intent into saved state so onCreate can recover it if the
		// recreated intent lacks it.
		outState.putInt(OldModulesActivity.FRAGMENT_ID, getIntent().getIntExtra(OldModulesActivity.FRAGMENT_ID, 0));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
	  Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));  
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.ac_old_modules);
		
		
		// Saved state is used only when the intent has no id; the recovered id is written back
		// into the intent so later saves store it again.
		if(getIntent().getIntExtra(OldModulesActivity.FRAGMENT_ID, 0)==0 && savedInstanceState!=null && savedInstanceState.containsKey(OldModulesActivity.FRAGMENT_ID)){
			getIntent().putExtra(OldModulesActivity.FRAGMENT_ID, savedInstanceState.getInt(OldModulesActivity.FRAGMENT_ID));
		}
		
		int frId = getIntent().getIntExtra(OldModulesActivity.FRAGMENT_ID, 0);
		
		String tag = null;
		
		titleRes = 0;
		// Each case looks up an existing fragment by tag, then replaces it with a new one only
		// when there is no saved state; an id matching no case leaves mFr null, so nothing is
		// added.
		switch (frId) {
		case R.id.goodsItem:
			// Some cases tag by simple name and others by full class name; either works because
			// the lookup and the add below use the same tag string.
			tag = WebViewFragment.class.getSimpleName();
			mFr = getSupportFragmentManager().findFragmentByTag(tag);
			if(savedInstanceState == null)
			{
				mFr = new WebViewFragment();
			}
			// A title of 0 makes setTitle(int) below leave the title unchanged.
			titleRes = 0;
			break;
		case R.id.orderItem:
			tag = OrderDetailFragment.class.getSimpleName();
			mFr = getSupportFragmentManager().findFragmentByTag(tag);
			if(savedInstanceState == null)
			{
				mFr = new OrderDetailFragment();
			}
			titleRes = R.string.orderDetail;
			break;
		case R.id.etBankName:
			tag = ExpressFragment.class.getName();
			mFr = getSupportFragmentManager().findFragmentByTag(tag);
			if(savedInstanceState == null)
			{
				mFr = new ExpressFragment();
			}
			titleRes = R.string.expressLink;
			break;
		case R.id.refund_mg:
			tag = _1RefundMgFragment.class.getName();
			mFr = getSupportFragmentManager().findFragmentByTag(tag);
			if(savedInstanceState == null)
			{
				mFr = new _1RefundMgFragment();
			}
			titleRes = R.string.refund_mg;
			break;
		case R.id.order_qry:
			tag = _3OrderQryFragment.class.getName();
			mFr = getSupportFragmentManager().findFragmentByTag(tag);
			if(savedInstanceState == null)
			{
				mFr = new _3OrderQryFragment();
			}
			titleRes = R.string.order_qry;
			break;
		case R.id.send_gs:
			tag = _0SendGsFragment.class.getName();
			mFr = getSupportFragmentManager().findFragmentByTag(tag);
			if(savedInstanceState == null)
			{
				mFr = new _0SendGsFragment();
			}
			titleRes = R.string.send_gs;
			break;
		}
		
		// Added only on a fresh start with a known id (WeChat opens the wxapi screens without one).
		// After recreation the restored fragment is already in the container.
		if(savedInstanceState == null && mFr != null)
		{
			getSupportFragmentManager().beginTransaction().add(R.id.container, mFr, tag).commit();
		}
	}

	@Override
	public void setTitle(int titleId)
	{
		// 0 is the no-title value from onCreate; passing it to getString would throw
		// Resources.NotFoundException.
		if(titleId!=0)
			setTitle(getString(titleId));
	}
	@Override
	public void setTitle(CharSequence title)
	{
		// Titles set before onStart creates the view are dropped.
		if(tvTitle != null)
			tvTitle.setText(Html.fromHtml(title.toString()));//字符中如果还有<tag>,得从html中读出来！
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// A centred title view in the action bar, as ModulesActivity has.
		if(tvTitle == null)
		{
			tvTitle = new TextView(this);
			tvTitle.setGravity(Gravity.CENTER);
			tvTitle.setTextColor(getResources().getColor(R.color.white));
			tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			getSupportActionBar().setDisplayShowTitleEnabled(false);
			getSupportActionBar().setDisplayShowCustomEnabled(true);
			getSupportActionBar().setCustomView(tvTitle, new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		}
		// Runs on every start, reapplying the title chosen in onCreate.
		setTitle(titleRes);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are forwarded to the hosted fragment.
		if(resultCode == RESULT_OK && mFr != null)
			mFr.onActivityResult(requestCode, resultCode, data);
	}

	public void onClicked(View view)
	{
		// The cast means every fragment this screen hosts must extend SyncBaseFragment to receive
		// clicks.
		if(mFr != null)
			((SyncBaseFragment)mFr).onClicked(view);
	}
	
	
	@Override
	public void onBackPressed() {
		// Back first walks the web view's history; only when it cannot go back does the activity
		// handle Back itself.
		if(mFr instanceof WebViewFragment && ((WebViewFragment)mFr).getWebView().canGoBack()){
			((WebViewFragment)mFr).getWebView().goBack();
		} else {
			super.onBackPressed();
		}
	}
	
}
