/*
 * Hosts a pull-to-refresh web page and bridges it to native screens, login and WeChat payment.
 * onCreate reads the page address from the launching intent and sets up the pay API, and
 * onViewCreated writes session cookies, loads the page and, for the shop host only, exposes this
 * object to page scripts. Script calls arrive on a bridge thread, so calls that touch views move
 * onto the UI thread with runOnUiThread. A login demanded by appFunc is kept in mPendingLoginFunc
 * and replayed from onResume, while wxpay fetches prepay data in a background task and hands it to
 * the SDK.
 */
package cn.fenrebex.qysale_supplier.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenrebex.qysale_supplier.SyncBaseFragment;
import cn.fenrebex.qysale_supplier.HomeActivity;
import cn.fenrebex.qysale_supplier.OldModulesActivity;
import cn.fenrebex.qysale_supplier.R;
import cn.fenrebex.qysale_supplier.utils.Const;
import cn.fenrebex.qysale_supplier.utils.PControler;
import cn.fenrebex.qysale_supplier.wxapi.WXEntryActivity;
import cn.fenrebex.qysale_supplier.wxapi.WXPayEntryActivity;

import com.velreren.data.tools.HttpTools;
import com.velreren.data.tools.OkHttpTools;
import com.velreren.entity.ResultStatus;
import com.velreren.fragment.BaseWebViewFragment;
import com.velreren.os.AsyncTask;
import com.velreren.utils.AlertUtils;
import com.velreren.utils.Const2;
import com.velreren.utils.PControler2;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewFragment extends BaseWebViewFragment implements SyncBaseFragment{
	/**
	 * Intent extra key for the page address, also reused by handleClick and onActivityResult to
	 * pass an address on to the next screen.
	 */
	public static final String URL = "url";
	String mUrl = "";
	/**
	 * The appFunc name that needed a login while the user was logged out; onResume replays it once
	 * logged in and drops it otherwise.
	 */
	private String mPendingLoginFunc;
	/**
	 * Created only in onPrepareOptionsMenu, so it stays null inside HomeActivity or on the map
	 * page, and addBarButton then does nothing.
	 */
	private TextView mActionLayout;
	/**
	 * While true, onResume runs webAppLoginSuccess, which resets it together with
	 * redirectPageName.
	 */
	private boolean isWebAppLoginHappened;
	/**
	 * Page to open after a web-app login; a name ending in "#" resolves under the BeautyShop path,
	 * any other name under the site root.
	 */
	private String redirectPageName;

	private int mClickedId = -1;

	/**
	 * Outside HomeActivity, and except on the map page, the textLayout item becomes a text button
	 * labelled close that finishes the host activity; addBarButton may later relabel it and change
	 * its action.
	 */
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		if(!(getActivity() instanceof HomeActivity) && !mUrl.contains("MapInformation.aspx")){
			MenuItem itemActionLayout = menu.findItem(R.id.textLayout);
			itemActionLayout.setVisible(true);
			mActionLayout = (TextView) MenuItemCompat.getActionView(itemActionLayout);
			mActionLayout.setText(R.string.close);
			mActionLayout.setBackgroundColor(Color.TRANSPARENT);
			mActionLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					getActivity().finish();
				}
			});
		}
	}
	
	/**
	 * Relabels the bar button and makes it open the named page under the BeautyShop path. It does
	 * this through handleClick with goodsItem, whose last argument is passed on as the URL extra.
	 */
	@JavascriptInterface
	public void addBarButton(final String titleName, final String pageName){
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if(mActionLayout!=null){
					mActionLayout.setText(titleName);
					mActionLayout.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							handleClick(R.id.goodsItem, "", "", "", "https://app.example/BeautyShop/" + pageName);					
						}
					});
				}
			}
		});
	}

	/**
	 * The address comes from the URL extra, falling back to the serialized "fragment_item" extra
	 * when that is empty. The pay API is registered here so it exists before a script can reach
	 * wxpay.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mUrl = getActivity().getIntent().getStringExtra(URL);
		if(PControler2.isEmpty(mUrl)){
			mUrl = (String) getActivity().getIntent().getSerializableExtra("fragment_item");
		}

		//注册好wxapp并关联自己的AppId
		mWxApi = WXAPIFactory.createWXAPI(getActivity(), Const.WXPAY_APP_ID);
		mWxApi.registerApp(Const.WXPAY_APP_ID);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if(getActivity() instanceof HomeActivity){
			getPullToRefreshWebView().getLoadingLayoutProxy().setTextColor(Color.WHITE);
		}
		if(getWebView()!=null && !TextUtils.isEmpty(mUrl)){
			// Cookies are written before the load is posted, so the first request already carries
			// the token, shop id and version.
			synCookies();
			getWebView().post(new Runnable() {

				@Override
				public void run() {
					getWebView().loadUrl(mUrl);
				}
			});
		}
		if(getWebView()!=null && mUrl.contains("/BeautyShop/MyShopDetail.aspx")){
			getPullToRefreshWebView().setMode(PullToRefreshBase.Mode.DISABLED);
		}

		// The pay and app calls are open to the shop's own pages only.
		if("app.example".equals(Uri.parse(mUrl).getHost())){
			// Both names expose this same object, so every @JavascriptInterface method here can be
			// called under either name.
			getWebView().addJavascriptInterface(this, "Pay");
			getWebView().addJavascriptInterface(this, "Home");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// A pending function is replayed for a logged-in user, and appFunc then clears it because
		// the login check now passes. A logged-out user's pending call is dropped, so a later
		// resume does not replay it.
		if(PControler.isLogin(getActivity(), false)){
			if(mPendingLoginFunc!=null){
				appFunc(mPendingLoginFunc);
			}
		}else{
			mPendingLoginFunc = null;
		}
		if(isWebAppLoginHappened){
			webAppLoginSuccess();
		}
	}

	/**
	 * Starts GetPrepayIdTask against the order payment endpoint; wxpayUpgrade differs only in the
	 * endpoint.
	 */
	@JavascriptInterface
	public void wxpay(String orderId){
		getPrePayId("https://webapi.app.example/MDWeixinPay/apppayment.aspx",
				orderId);
	}
	@JavascriptInterface
	public void wxpayUpgrade(String orderId){
		getPrePayId("https://webapi.app.example/weixinpay/upgrade.aspx",
				orderId);
	}


	/**
	 * Every shorter overload fills its missing arguments with empty strings and ends in the
	 * seven-argument version.
	 */
	@JavascriptInterface
	public void appFunc(String func){
		appFunc(func,"","","","","","");
	}

	@JavascriptInterface
	public void appFunc(String func,String typeId, String brandId, String searchText){
		appFunc(func,typeId ,brandId, "", "", "", searchText);
	}
	@JavascriptInterface
	public void appFunc(String func,String typeId, String brandId,String functionId, String searchText){
		appFunc(func,typeId ,brandId, functionId, "", "", searchText);
	}
	@JavascriptInterface
	public void appFunc(String func,String typeId, String brandId,String functionId,String sortId, String searchText){
		appFunc(func,typeId ,brandId, functionId, sortId, "", searchText);
	}
	@JavascriptInterface
	public void appFunc(String func,String keyword, String searchText){
		appFunc(func, "", "", "", "", keyword, searchText);
	}

	/**
	 * Only func values in loginStr have an effect, and no other argument is read. For example,
	 * appFunc("3") while logged out stores "3"; after login, onResume calls appFunc("3"), which
	 * finds a login and clears it. Here isLogin gets true as its second argument, unlike the false
	 * used elsewhere in this class.
	 */
	@JavascriptInterface
	public void appFunc(String func,String typeId, String brandId,String functionId,String sortId,String keywords, String searchText){
		String[] loginStr = {"0", "2", "3", "4", "5", "6", "MoreTools2.0.aspx"};
		if(Arrays.asList(loginStr).contains(func)){
			if(!PControler.isLogin(getActivity(), true)){
				mPendingLoginFunc = func;
			}else{
				mPendingLoginFunc = null;
			}
		}
	}

	/**
	 * Re-syncs cookies so the page sees the new session, then either opens redirectPageName or
	 * goes back one page.
	 */
	private void webAppLoginSuccess(){
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				synCookies();
				if(PControler.isLogin(getActivity(), false) && redirectPageName!=null && redirectPageName.length() > 0){
					String url;
					// A name such as "Cart.aspx#" (length 10, '#' at 9) matches length-1 and loads
					// under BeautyShop. "Cart.aspx" gives -1, not 8, so it loads from the root;
					// the earlier length check keeps -1 from matching an empty name.
					if(redirectPageName.lastIndexOf("#") == redirectPageName.length()-1){
						url = "https://app.example/BeautyShop/" + redirectPageName;
					}else{
						url = "https://app.example/" + redirectPageName;
					}
					getWebView().loadUrl(url);
				}else{
					getWebView().goBack();
				}
				// Both are cleared so the next onResume does not repeat the redirect.
				isWebAppLoginHappened = false;
				redirectPageName = null;
			}
		});
	}

	public void handleClick(int vId){
		handleClick(vId,"","","","");
	}

	/**
	 * @param vId
	 * @param typeId 分类
	 * @param brandId 品牌
	 * @param functionId  功能
	 * @param searchText
	 */
	public void handleClick(int vId,String typeId, String brandId,String functionId, String searchText){
		handleClick(vId, typeId, brandId, functionId, "", "", searchText);
	}

	/**
	 * order_qry opens WXEntryActivity, goodsItem opens WXPayEntryActivity, and any other id opens
	 * OldModulesActivity. Every filter goes along as an extra, and for goodsItem searchText
	 * doubles as the page address.
	 */
	public void handleClick(int vId,String typeId, String brandId,String functionId,String sortId,String keywords, String searchText){
		Class<?> activityClass = OldModulesActivity.class;
		if(vId==R.id.order_qry){
			activityClass = WXEntryActivity.class;
		}else if(vId==R.id.goodsItem){
			activityClass = WXPayEntryActivity.class;
		}
		Intent intent = new Intent(getActivity(), activityClass);
		intent.putExtra(OldModulesActivity.FRAGMENT_ID, vId);
		intent.putExtra("types", typeId);
		intent.putExtra("brands", brandId);
		intent.putExtra("functionId", functionId);
		intent.putExtra("searchText", searchText);
		intent.putExtra("sortId", sortId);
		intent.putExtra("keywords", keywords);
		if(vId==R.id.goodsItem){
			intent.putExtra(URL, searchText);
		}
		startActivity(intent);
	}

	/**
	 * Writes the cookies the site reads: the user's token and shop id, or empty values when logged
	 * out, plus the app version and isApp=1, then flushes them with sync. If the package lookup
	 * fails, version stays null and string concatenation writes it as "null".
	 */
	public void synCookies(){
		CookieSyncManager.createInstance(getActivity());
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		String version = null;
		try {
			version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		if(!PControler.isLogin(getActivity(), false)){//清除TOKEN和ShopId
			cookieManager.setCookie("https://app.example", "TOKEN=");
			cookieManager.setCookie("https://app.example", "ShopId=");
		}else{
			cookieManager.setCookie("https://app.example", "TOKEN="+Const.user(getActivity()).getToken());
			cookieManager.setCookie("https://app.example", "ShopId="+Const.user(getActivity()).getId());
		}

		cookieManager.setCookie("https://app.example", "version=" + version);
		cookieManager.setCookie("https://app.example", "isApp=1");
		CookieSyncManager.getInstance().sync();
	}

	@Override
	public void onStart() {
		super.onStart();
		if(!mUrl.contains("MapInformation.aspx"))
			setFitsSystemWindows();
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	protected void setFitsSystemWindows() {
		if ((getView() != null) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			getView().setFitsSystemWindows(true);
		}
	}

	private IWXAPI mWxApi;
	private GetPrepayIdTask mGetPrepayIdTask;
	/**
	 * Each call replaces mGetPrepayIdTask, so onDestroy cancels only the latest task; the order id
	 * is sent as the order_no parameter.
	 */
	protected void getPrePayId(String url, String orderId) {
		mGetPrepayIdTask = new GetPrepayIdTask();
		mGetPrepayIdTask.executeOnExecutor(Const2.LIMITED_TASK_EXECUTOR2, url,orderId);
	}

	/**
	 * Holds the signed payment fields from the response's data object. parseFrom leaves every
	 * field null when that object is null or empty, and throws JSONException if any key is
	 * missing.
	 */
	class GetPrepayIdResult{
		public String appid;
		public String timestamp;
		public String nonceStr;
		public String partnerId;
		public String prepayId;
		public String sign;

		public void parseFrom(JSONObject json) throws JSONException{
			if(json != null && json.length() > 0){
				appid = json.getString("appid");
				nonceStr = json.getString("noncestr");
				partnerId = json.getString("partnerid");
				prepayId = json.getString("prepayid");
				sign = json.getString("sign");
				timestamp = json.getString("timestamp");
			}else{
				Log.i("PayForBossFragment", "content获取出错");
			}
		}
	}

	protected class GetPrepayIdTask extends AsyncTask<String,Void,String>{

		/**
		 * The loading indicator is shown at construction, so it appears as soon as getPrePayId
		 * runs.
		 */
		public GetPrepayIdTask(){
			context_ = getActivity();
			showLoading();
		}
		@Override
		protected String doInBackground(String... params) {
			String result;
			try {
				result = OkHttpTools.toString(params[0], 
						getParams(new String[]{"order_no", params[1]})
						, HttpTools.METHOD_GET);
			} catch (Exception e) {
				result = NET_ERROR;
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if(getActivity()==null){
				dismissLoading();
				return;
			}
			ResultStatus rs = getResultStatus(result);
			if(rs.isStatusOK()){
				try {
					JSONObject json = new JSONObject(result);
					if(json.getBoolean("status")){//成功

						GetPrepayIdResult getPrepayIdResult = new GetPrepayIdResult();
						getPrepayIdResult.parseFrom(json.getJSONObject("data"));
						sendPayReq(getPrepayIdResult);
					}else{
						rs.setMsg(json.getString("errormsg"));
					}
				} catch (JSONException e) {
					rs.setMsg(getString_(R.string.jsonError));
					e.printStackTrace();
				}
			}
			dismissLoading();
			makeToast(rs.getMsg(), Toast.LENGTH_LONG);
			super.onPostExecute(result);
		}

	}

	private void sendPayReq(GetPrepayIdResult result) {
		PayReq req = new PayReq();
		req.appId = result.appid;
		req.partnerId = result.partnerId;
		req.prepayId = result.prepayId;
		req.nonceStr = result.nonceStr;
		req.timeStamp = result.timestamp;
		// Fixed package value; every other field is copied unchanged from the server response.
		req.packageValue = "Sign=WXPay";
		req.sign = result.sign;
		//在支付之前，如果应用没有注册到微信，应该先调用IWXMsg.registerApp将应用注册到微信
		mWxApi.sendReq(req);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(mGetPrepayIdTask!=null){
			mGetPrepayIdTask.cancel(true);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == Activity.RESULT_OK){
			switch (requestCode) {
			case SAOYISAO_REQUSTCODE:
				final String result = data.getStringExtra("result");
				if(!PControler2.isEmpty(result)){
					if(result.contains("http://")||result.contains("https://")){
						Intent intent = new Intent(getActivity(), WXPayEntryActivity.class);
						intent.putExtra(OldModulesActivity.FRAGMENT_ID,R.id.goodsItem);
						intent.putExtra(URL,result);
						startActivity(intent);
					}else{
						AlertUtils.showAlert(getActivity(), result, R.string.hasScanStringHint, R.string.close, null, R.string.copy,new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								PControler2.copyStringToClip(getActivity(),result);
							}
						});
					}
				}
				break;

			default:
				break;
			}
		}

	}

	/**
	 * Request code matched in onActivityResult for scan results.
	 */
	public static final int SAOYISAO_REQUSTCODE = 23;

}
