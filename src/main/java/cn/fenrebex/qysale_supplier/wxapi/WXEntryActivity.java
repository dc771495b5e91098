/*
 * Receives callbacks from the WeChat app. It registers the API with WX_APP_ID and hands each
 * incoming intent to the SDK. The SDK then calls onReq for requests coming from WeChat, or onResp
 * for the outcome of a request this app sent, which is reported as a toast.
 */
package cn.fenrebex.qysale_supplier.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import cn.fenrebex.qysale_supplier.OldModulesActivity;
import cn.fenrebex.qysale_supplier.R;
import cn.fenrebex.qysale_supplier.utils.Const;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends OldModulesActivity implements
		IWXAPIEventHandler {

	private IWXAPI mWXApi;
	private final String TAG = "WXEntryActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// false turns off the SDK's signature check; the app id is then registered before any
		// intent is handled.
		mWXApi = WXAPIFactory.createWXAPI(this, Const.WX_APP_ID, false);
		mWXApi.registerApp(Const.WX_APP_ID);

		mWXApi.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// 把当前的fragment id带到新的intent上
		int id = getIntent().getIntExtra(FRAGMENT_ID, 0);
		// The id is added before super.onNewIntent runs, so the superclass already sees it.
		// setIntent makes later getIntent calls return the new intent, which the SDK then parses.
		intent.putExtra(FRAGMENT_ID, id);

		super.onNewIntent(intent);
		setIntent(intent);
		mWXApi.handleIntent(intent, this);
	}

	// 微信发送请求到第三方应用时，会回调到该方法
	@Override
	public void onReq(BaseReq req) {
		switch (req.getType()) {
		case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
			goToGetMsg();
			break;
		case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
			goToShowMsg((ShowMessageFromWX.Req) req);
			break;
		default:
			break;
		}
	}

	// 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
	@Override
	public void onResp(BaseResp resp) {
		int result;

		// Success, user cancel and auth denied each map to their own message; any other code shows
		// the unknown-error text.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			result = R.string.errcode_success;
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = R.string.errcode_cancel;
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = R.string.errcode_deny;
			break;
		default:
			result = R.string.errcode_unknown;
			break;
		}

		Toast.makeText(this, result, Toast.LENGTH_LONG).show();
	}

	private void goToGetMsg() {

	}

	private void goToShowMsg(ShowMessageFromWX.Req showReq) {

	}
}
