/*
 * Hosts the Cocos2d-x game activity and exposes static entry points for billing, the KTPlay
 * community, an embedded web page, an external browser link and feedback. onCreate must run first.
 * It stores the activity in static fields, adds a web overlay layout and starts the SDKs. It also
 * reads the SIM's subscriber id to choose one carrier billing SDK, recorded as a code in m_imsi.
 * orderBilling then routes a purchase to the SDK matching that code, and each SDK callback reports
 * back through the native orderSuccess or orderFaild methods. Most static methods post view and
 * SDK work to the UI thread with runOnUiThread.
 */
package com.calletra.sanxiao.jiuyou;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.cmgame.billing.api.GameInterface;
import cn.egame.terminal.paysdk.EgamePay;
import cn.egame.terminal.paysdk.EgamePayListener;
import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.ShareSDKUtils;

import com.ktplay.open.KTPlay;
import com.umeng.fb.FeedbackAgent;
import com.umeng.mobclickcpp.MobClickCppHelper;
import com.unicom.dcLoader.Utils;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class SanXiao1031 extends Cocos2dxActivity {
	private static SanXiao1031 sanxiao;
	public static WebView m_webView;
	public static LinearLayout m_topLayout;
	public static FrameLayout m_webLayout;
	/**
	 * Carrier billing code set in onCreate. 5, 2 or 4 selects an SDK in orderBilling; 0 means no
	 * subscriber id or an unmatched prefix, and then orderBilling only logs.
	 */
	private static int m_imsi=0;
	/**
	 * Time of the last back press that showed the exit toast. It starts at 0, so the first press
	 * always counts as a first press.
	 */
	private long mkeyTime = 0;
	private static Context mcontext;
	static {
		// The native libraries load when the class loads, before onCreate runs, so the native
		// methods declared below can be resolved against them.
		System.loadLibrary("KTPlay");
		System.loadLibrary("KTAccountmanager");
		System.loadLibrary("KTFriendship");
		System.loadLibrary("KTLeaderboard");
		System.loadLibrary("cocos2dcpp");
	}
	
	/**
	 * Set in onCreate. Most static entry points use it, so they must not be called before the
	 * activity is created.
	 */
	static public Activity activity;
	
	@Override
    protected void onCreate(Bundle savedInstanceState){

		super.onCreate(savedInstanceState);
		com.umeng.mobclickcpp.MobClickCppHelper.init(this);
		activity = this;
		sanxiao = this;
		mcontext = this;
		//玩吧
		m_webLayout = new FrameLayout(this);
		DisplayMetrics dm = new DisplayMetrics(); 
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The overlay covers the full width and the top 10/11 of the height. For example, a 1920
		// px tall screen gives 1920*10/11 = 1745 px with integer division. openWebView adds its
		// pages here.
		FrameLayout.LayoutParams lytp = new FrameLayout.LayoutParams(dm.widthPixels,dm.heightPixels*10/11);
		lytp.gravity = Gravity.TOP;
		this.addContentView(m_webLayout, lytp);
		
		//JPush
		JPushInterface.setDebugMode(false);
        JPushInterface.init(this);     		// 初始化 JPush
        
        //ShareSDK分享
        ShareSDKUtils.prepare();
				
		KTPlay.startWithAppKey(this, "YOUR_KTPLAY_APP_KEY","YOUR_KTPLAY_APP_SECRET");
		
		//获取手机运营商
		TelephonyManager telManager =(TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// getSubscriberId gives null when no subscriber id is available, which leaves m_imsi at 0.
		String imsi=  telManager.getSubscriberId();

		if (imsi != null)
		{
			// Prefixes are checked in order. The first branch writes 1 and then 5, and the third
			// writes 3 and then 4, so the values that reach the checks below are 5, 2 and 4.
			if(imsi.startsWith("46000") || imsi.startsWith("46002") || imsi.startsWith("46007"))
			{
				m_imsi=1;
				System.out.println("我是>>>>>>>>>>>>>>>>>>>>中国移动网络");
				m_imsi=5;
			}
			else if(imsi.startsWith("46001"))//中国联通
			{
				m_imsi=2;
				System.out.println("我是>>>>>>>>>>>>>>>>>>>>中国联通网络");
			}
			else if(imsi.startsWith("46003"))//中国电信
			{
				m_imsi=3;
				System.out.println("我是>>>>>>>>>>>>>>>>>>>>中国电信网络");
				m_imsi=4;
			}
		}

		// Only codes 5 and 4 initialize an SDK here; code 2 calls the Utils SDK only at pay time.
		if(m_imsi == 5)
		{
			//移动支付初始化
			GameInterface.initializeApp(SanXiao1031.this);
		}
		else if(m_imsi == 2)
		{
			
		}
		else if(m_imsi == 4)
		{
			//电信支付初始化
			EgamePay.init(this);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bRet = false;
		// Exit needs two back presses within 2000 ms. At t=0 the gap from mkeyTime is over 2000,
		// so a toast shows; a second press at t=1500 finishes the activity and exits the process.
		// The back key always returns false, and other keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (System.currentTimeMillis() - mkeyTime > 2000) {
				mkeyTime = System.currentTimeMillis();
				Toast.makeText(SanXiao1031.this, "再按一次退出游戏", Toast.LENGTH_LONG).show();
			} else {
				this.finish();
				System.exit(0);
			}
		} 
		else {
			bRet = super.onKeyDown(keyCode, event);
		}

		return bRet;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
		KTPlay.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
		KTPlay.onPause(this);
	}
	
	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		// Requests a 5-6-5 RGB surface with no alpha, a 16-bit depth buffer and an 8-bit stencil
		// buffer.
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
		return glSurfaceView;
	}
	
	/**
	 * Implemented natively. The billing callbacks below call these to report the outcome of
	 * orderBilling.
	 */
	public static native void orderSuccess();
	
	public static native void orderFaild();
	
	//支付
	public static void orderBilling(final String appid,final String appKey,final String productId)
	{
		// appid and appKey are only logged; the purchase is chosen by productId and the carrier
		// code alone.
		System.out.println("buybuybuy>>>>>>>>>>>>>>>>>>>>start:"+appid+">>>"+appKey);
		// Codes other than 5, 2 and 4 match no branch, so no SDK call is made and no callback
		// fires.
		if(m_imsi == 5)
		{
			System.out.println("cmgame buybuybuy>>>>>>>>>>>>>>>>>>>>start:"+productId);
			
			activity.runOnUiThread(new Runnable() {  
		        public void run() {  
		        	// The two arguments of 2 are passed to the SDK as given; the result arrives in
		        	// payCallback.
		        	GameInterface.doBilling(SanXiao1031.activity, 
	        			2,
		        				2,
		        				productId,			
		        				null,
		        				payCallback);									//结果回调
		        }  
		    });  
		}
		else if(m_imsi == 2)
		{
			System.out.println("ChinaUnicom buybuybuy>>>>>>>>>>>>>>>>>>>>start:"+productId);
			
			activity.runOnUiThread(new Runnable() {  
		        public void run() {
		        	Utils.getInstances().pay(SanXiao1031.activity, productId, new paylistener());
		        }  
		    });  
		}
		else if(m_imsi == 4)
		{
			System.out.println("ChinaTel buybuybuy>>>>>>>>>>>>>>>>>>>>start:"+productId);
			
			activity.runOnUiThread(new Runnable() {  
		        public void run() {  
		        	HashMap<String, String> payParams = new HashMap<String, String>();
			        payParams.put("toolsAlias", productId);
			        // The product id is sent under the key toolsAlias, and Pay handles the reply.
			        Pay(payParams);
		        }  
		    });  
		}
		
		System.out.println("buybuybuy>>>>>>>>>>>>>>>>>>>>end");
	}

	/**
	 * Reply handler for the Utils SDK. Flag 1 reports success, 2 failure and 3 cancellation, each
	 * with a toast; any other flag reports nothing to native code.
	 */
	public static class paylistener implements Utils.UnipayPayResultListener
	{
		public void PayResult(String paycode, int flag, int flag2, String error)
		{
			if (flag == 1)
			{
				Toast.makeText(activity, "支付成功", Toast.LENGTH_LONG).show();
				orderSuccess();
			}
			else if (flag == 2)
			{
				Toast.makeText(activity, "支付失败，" + error, Toast.LENGTH_LONG).show();
				orderFaild();
			}
			else if (flag == 3)
			{
				Toast.makeText(activity, "支付取消", Toast.LENGTH_LONG).show();
				orderFaild();
			}
		}
	}
	
	/***
	 * 移动支付回调类
	 */
	static final GameInterface.IPayCallback payCallback = new GameInterface.IPayCallback() {

		@Override
		public void onResult(int resultCode, String billingIndex, Object obj) {
			String result = "";
		    // resultCode 1 is success, 2 is failure, and any other value is treated as a cancel,
		    // so every result reaches one of the two native methods.
		    switch (resultCode) {
		    case 1:
		    	result = "购买道具：[" + billingIndex + "] 成功！";
		    	orderSuccess();
		        break;
		    case 2:
		    	result = "购买道具：[" + billingIndex + "] 失败！";
		    	orderFaild();
		        break;
		    default:
		    	result = "购买道具：[" + billingIndex + "] 取消！";
		    	orderFaild();
		        break;
		    }
		}
	};
	
	/**
	 * Passes the params to EgamePay. Success and cancel only notify native code, while failure
	 * also shows a toast built from the toolsDesc entry of the returned params and the error code.
	 */
	private static void Pay(HashMap<String, String> payParams) {
	    EgamePay.pay(activity, payParams, new EgamePayListener() {

	        @Override
	        public void paySuccess(Map<String, String> params) {
	            orderSuccess();
	        }

	        @Override
	        public void payFailed(Map<String, String> params, int errorInt) {
	            String toolsDesc = params.get("toolsDesc");
	            String payFailed = "道具" + toolsDesc + "支付失败：" 
	                    + "错误代码：" + errorInt;
	            Toast.makeText(activity, payFailed, Toast.LENGTH_LONG).show();
	            orderFaild();
	        }

	        @Override
	        public void payCancel(Map<String, String> params) {
	        	orderFaild();
	        }
	    });
	}
	
	//社区
	public static void openSocialWeb()
	{
		 // KTPlay.show is posted to the UI thread so the call works from a caller on another
		 // thread.
		 activity.runOnUiThread(new Runnable() {  
		        public void run() {  
		        	KTPlay.show();
		        }  
		    });  
	}
	
	//打开玩吧
	public static void openWebView(final String url)
	{
		activity.runOnUiThread(new Runnable() {  
		        public void run() {  
		        	// Each call makes a new layout and WebView and overwrites the static fields,
		        	// so removeWebView only tears down the most recent one.
		        	m_topLayout = new LinearLayout(activity);
		        	m_webView = new WebView(activity);
		        	m_webView.loadUrl(url);
		        	m_topLayout.addView(m_webView, new LinearLayout.LayoutParams(
		        			LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		        	m_webLayout.addView(m_topLayout);
		        }  
		    });  
	}
	
	//关闭玩吧
	public static void removeWebView()
	{
		// Needs a prior openWebView call, since m_topLayout and m_webView are null until then. The
		// layout is detached from the overlay before the WebView is removed and destroyed.
		activity.runOnUiThread(new Runnable() {  
		        public void run() {  
		        	
		        	m_webLayout.removeView(m_topLayout);  
		        	m_topLayout.destroyDrawingCache();
		        	m_topLayout.removeView(m_webView); 
		        	m_webView.destroy();
		        }  
		    });  
	}
	
	
	public static void openOutsideWeb(final String msg)
	{
		// The string is parsed as a URI and handed to an activity that can view it. This runs on
		// the calling thread, not through runOnUiThread.
		Uri uri = Uri.parse(msg);
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		activity.startActivity(it);
	}
	
	public static void openFeedback()
	{
		// Uses the context stored in onCreate rather than the activity field.
		FeedbackAgent agent = new FeedbackAgent(mcontext);  
		agent.startFeedbackActivity();
	}
	
	public static int getTelSubscriberId()
	{
		// Returns the carrier code chosen in onCreate, not the subscriber id itself.
		return m_imsi;
	}
}
