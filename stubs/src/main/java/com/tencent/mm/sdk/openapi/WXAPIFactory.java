// Stand-in for the WeChat open SDK, which can't be had here (sign-in, share and pay service):
// WeChat is not installed; a sent request is kept (getLastReq) and waits for its answer, which the
// next handleIntent hands to its handler: the error code set with setNextResult, else
// ERR_USER_CANCEL (not paid, not shared).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class WXAPIFactory {

	private static BaseReq sLastReq;
	private static BaseReq sPendingReq;
	private static int sNextResult = BaseResp.ErrCode.ERR_USER_CANCEL;

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, true);
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new Api();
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

		@Override
		public boolean registerApp(String appId) {
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			final BaseReq req = sPendingReq;
			if (req == null) {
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
			return true;
		}

		@Override
		public boolean isWXAppInstalled() {
			return false;
		}
	}
}
