/*
 * Receives the result of a WeChat Pay request. The SDK is registered with WXPAY_APP_ID and
 * incoming intents are passed to it, and onResp turns the payment outcome into a toast, closing
 * the screen on success. newInstance opens this screen with a URL and the goods fragment id.
 */
package cn.fenrebex.qysale_supplier.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import cn.fenrebex.qysale_supplier.OldModulesActivity;
import cn.fenrebex.qysale_supplier.fragment.WebViewFragment;
import cn.fenrebex.qysale_supplier.R;
import cn.fenrebex.qysale_supplier.utils.Const;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends OldModulesActivity implements IWXAPIEventHandler {
	
	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
	
    private IWXAPI mWXApi;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	
    	mWXApi = WXAPIFactory.createWXAPI(this, Const.WXPAY_APP_ID);
    	mWXApi.registerApp(Const.WXPAY_APP_ID);
        mWXApi.handleIntent(getIntent(), this);
	}
	
	/**
	 * Puts the URL under WebViewFragment.URL and passes R.id.goodsItem as FRAGMENT_ID.
	 */
	public static void newInstance(Activity activity, String url) {
		Intent intent = new Intent(activity, WXPayEntryActivity.class);
		intent.putExtra(WebViewFragment.URL, url);
		intent.putExtra(FRAGMENT_ID, R.id.goodsItem);
		activity.startActivity(intent);
	}

	// 把当前的fragment id带到新的intent上
	@Override
	protected void onNewIntent(Intent intent) {
		// Carries the current FRAGMENT_ID onto the new intent before super.onNewIntent sees it.
		// setIntent then makes later getIntent calls return it.
		int id = getIntent().getIntExtra(FRAGMENT_ID, 0);
		intent.putExtra(FRAGMENT_ID, id);

		super.onNewIntent(intent);
		setIntent(intent);
		mWXApi.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) { 
		// Responses of any other type are ignored, with no toast.
		if(resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX){
			int result;

			// Codes other than success, cancel or denied all show the unknown-error text.
			switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				result = R.string.errcode_pay_success;
				// finish() only schedules the close, so the success toast below is still shown.
				finish();
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				result = R.string.errcode_user_cancel;
				break;
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				result = R.string.errcode_pay_deny;
				break;
			default:
				result = R.string.errcode_unknown;
				break;
			}

			Toast.makeText(this, result, Toast.LENGTH_LONG).show();
		}
	}
}
