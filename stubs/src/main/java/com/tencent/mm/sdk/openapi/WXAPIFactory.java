// Stand-in for the WeChat open SDK, which can't be had here (sign-in, share and pay service):
// WeChat is not installed; a sent request is kept (getLastReq) and answered by opening the app's
// entry screen (wxapi.WXPayEntryActivity for a payment, wxapi.WXEntryActivity else) with an intent
// that names it. handleIntent answers that intent only, once: the error code set with
// setNextResult, else ERR_USER_CANCEL (not paid, not shared).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class WXAPIFactory {

	private static BaseReq sLastReq;
	private static BaseReq sPendingReq;
	private static int sSent;
	private static final String ANSWER_TO = "wxapi_stand_in_answer_to";
	private static int sNextResult = BaseResp.ErrCode.ERR_USER_CANCEL;

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, true);
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		// appId and checkSignature are ignored here, whereas the SDK's api keeps the app id for
		// registering with WeChat and checks the signature when asked.
		return new Api(context);
	}

	public static BaseReq getLastReq() {
		return sLastReq;
	}

	/**
	 * The error code of the next answer only; later answers are ERR_USER_CANCEL again.
	 */
	public static void setNextResult(int errCode) {
		sNextResult = errCode;
	}

	private static class Api implements IWXAPI {

		private final Context mContext;

		Api(Context context) {
			mContext = context;
		}

		@Override
		public boolean registerApp(String appId) {
			// Registers nothing and always reports success; in the SDK this registers the app id
			// with WeChat.
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			final BaseReq req = sPendingReq;
			if (req == null || intent.getIntExtra(ANSWER_TO, 0) != sSent) {
				return false;
			}
			sPendingReq = null;
			BaseResp resp = new BaseResp() {
				@Override
				public int getType() {
					return req.getType();
				}
			};
			resp.errCode = sNextResult;
			sNextResult = BaseResp.ErrCode.ERR_USER_CANCEL;
			handler.onResp(resp);
			return true;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			sLastReq = req;
			sPendingReq = req;
			String screen = req.getType() == ConstantsAPI.COMMAND_PAY_BY_WX ? ".wxapi.WXPayEntryActivity" : ".wxapi.WXEntryActivity";
			mContext.startActivity(new Intent().setClassName(mContext, mContext.getPackageName() + screen)
					.putExtra(ANSWER_TO, ++sSent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			return true;
		}

		@Override
		public boolean isWXAppInstalled() {
			return false;
		}
	}
}
