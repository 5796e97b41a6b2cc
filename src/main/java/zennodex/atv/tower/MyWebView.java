/*
 * Hosts the app's web UI in a WebView and passes native key, lifecycle and billing events into
 * page JavaScript. After the constructor, init wires in the MainController and turns on
 * JavaScript, and setSetting then applies an array of WebView options read by position. A key
 * event is swallowed while AndroidBridge.bKeyBlock is set, and consumed if its remapped code is on
 * the block list. Otherwise it is translated through getModelKey and sent to the page as a
 * Main.key_down call. Lifecycle and payment callbacks post javascript: URLs to the view's
 * UI-thread queue, so they can be called from any thread.
 */
package zennodex.atv.tower;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import zennodex.atv.tower.billing.OrderData;

import org.json.JSONArray;
import org.json.JSONException;

public class MyWebView extends WebView {
    public static String TAG = "MyWebView";

    /**
     * Set by init. dispatchKeyEvent reads its layoutManager without a null check, so init must run
     * before any key event reaches this view.
     */
    public MainController mainController;
    public MainActivity activity;
    public AppSetting appSetting;
    /**
     * Self reference for the anonymous MyRunnable bodies, where this names the runnable rather
     * than the view.
     */
    public MyWebView myWebView;
    /**
     * Holds only the most recent javascript: URL built for a key press.
     */
    public String jsBack;


    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The cast throws ClassCastException if the view is inflated with any context other than
        // MainActivity.
        this.activity = (MainActivity)context;
        myWebView = this;
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void init(MainController mainController){
        this.mainController = mainController;
        // Cached here for getModelKey, while checkBlockKey reads appSetting through mainController
        // on each call.
        this.appSetting = mainController.appSetting;

        this.getSettings().setJavaScriptEnabled(true);
        this.setWebChromeClient(new WebChromeClient());
        this.setWebViewClient(new WebViewClient());

        this.setVerticalScrollBarEnabled(false);
        this.setHorizontalScrollBarEnabled(false);

    }

    /**
     * Options are read by array position, so the sender must keep the same order. getBoolean,
     * getInt or getString throws JSONException on a missing or wrongly typed entry, and any
     * settings applied before that entry stay in effect.
     */
    public void setSetting(JSONArray webSetting) throws JSONException {
        WebSettings webSettings = this.getSettings();

        webSettings.setAllowFileAccess(webSetting.getBoolean(0));
        webSettings.setAllowContentAccess(webSetting.getBoolean(1));
        webSettings.setAllowFileAccessFromFileURLs(webSetting.getBoolean(2));
        webSettings.setAllowUniversalAccessFromFileURLs(webSetting.getBoolean(3));
        webSettings.setJavaScriptCanOpenWindowsAutomatically(webSetting.getBoolean(4));
        webSettings.setLoadsImagesAutomatically(webSetting.getBoolean(5));
        webSettings.setUseWideViewPort(webSetting.getBoolean(6));
        webSettings.setSupportZoom(webSetting.getBoolean(7));
        // The cache mode arrives as a raw integer and is passed unchanged to
        // WebSettings.setCacheMode.
        webSettings.setCacheMode(webSetting.getInt(8));
        webSettings.setDomStorageEnabled(webSetting.getBoolean(10));
        webSettings.setUserAgentString(webSetting.getString(11));
        webSettings.setBuiltInZoomControls(webSetting.getBoolean(12));
        webSettings.setSupportZoom(webSetting.getBoolean(13));
        webSettings.setGeolocationEnabled(webSetting.getBoolean(14));
        webSettings.setMediaPlaybackRequiresUserGesture(webSetting.getBoolean(15));
        webSettings.setLoadWithOverviewMode(webSetting.getBoolean(16));
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Returns a BaseInputConnection in non-editor mode in place of the WebView's own input
        // connection.
        return new BaseInputConnection(this, false);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // The global flag swallows every key, both down and up, before any remapping or logging
        // happens.
        if(AndroidBridge.bKeyBlock){
            return true;
        }

        int keyCode = event.getKeyCode();

        if(this.activity != null){
            // Remapping runs before the block-list check, so blockKeys must hold codes as
            // parseKeyCode returns them, not raw device codes.
            keyCode = activity.parseKeyCode(keyCode, false);
        }

        Log.e(TAG, "code" + keyCode);

        // Both the down and up events of a blocked key are consumed. The toast shows only on down,
        // so one press gives one message.
        if(checkBlockKey(keyCode)){
            if(event.getAction() == KeyEvent.ACTION_DOWN){
                showToast("앱 사용 중에는 지원하지 않는 기능 입니다.");
            }
            return true;
        }

        // 아웃 팝업 띄우고 있을때는 모든 키 다 막음
        if(event.getAction() == KeyEvent.ACTION_DOWN){
            // Only key-down events reach the page, and then only while the exit popup is hidden.
            // The code is translated a second time, through getModelKey, into the page's
            // numbering.
            if(mainController.layoutManager.exitPop.getVisibility() != View.VISIBLE){
                jsBack = "javascript:Main.key_down(" + getModelKey(keyCode) + ")";
                loadUrl(jsBack);
            }
        } else if(event.getAction() == KeyEvent.ACTION_UP){

        }

        // Returning false without calling super skips the WebView's own key handling and reports
        // the event as unhandled, so the caller may still process it.
        return false;
    }

    /**
     * Tells the page the purchase did not complete, then returns focus to this view so later key
     * presses reach dispatchKeyEvent again.
     */
    public void cancelPayment(){
        this.post(new MyRunnable() {
            @Override
            public void run() {
                super.run();

                loadUrl("javascript:S_MARKETSTORE.no_payment_from_ANDROID()");
                myWebView.requestFocus();

            }
        });
    }

    /**
     * Posting keeps loadUrl on the UI thread, whatever thread the lifecycle callback comes from.
     */
    public void onResumeWeb(){
        this.post(new MyRunnable() {
            @Override
            public void run() {
                super.run();
                loadUrl("javascript:Main.resume()");
            }
        });
    }

    /**
     * Mirrors onResumeWeb: the page's Main object hears about the pause through a posted
     * javascript: call.
     */
    public void onPauseWeb(){
        this.post(new MyRunnable() {
            @Override
            public void run() {
                super.run();
                loadUrl("javascript:Main.pause()");
            }
        });
    }

    public void onPaymentSuccess(OrderData orderData, boolean needConsume){
        // The order and the consume flag reach the runnable through its tags, not through captured
        // variables. The locals inside shadow the parameters and hold the same values.
        MyRunnable r = new MyRunnable() {
            @Override
            public void run() {
                super.run();

                OrderData orderData = (OrderData) getTag("orderData");
                boolean needConsume = (boolean) getTag("needConsume");

                // The item id and order id are spliced verbatim between single quotes as the two
                // string arguments of the page callback.
                String data = "javascript:S_MARKETSTORE.yes_payment_from_ANDROID('" + orderData.design.itemId + "','" + orderData.orderId + "')";
                loadUrl(data);

                // A consume is requested only after the page has been told of the success.
                if(needConsume){
                    mainController.billingManager.consumePurchase(orderData);
                }

                myWebView.requestFocus();
            }
        };

        r.putTag("orderData", orderData);
        r.putTag("needConsume", needConsume);
        this.post(r);
    }

    /**
     * Returns false while the settings or the block list are not yet loaded, so no key is blocked
     * before configuration arrives.
     */
    public boolean checkBlockKey(int code){

        if(this.mainController == null || this.mainController.appSetting == null || this.mainController.appSetting.blockKeys == null){
            return false;
        }

        return mainController.appSetting.blockKeys.contains(code);
    }

    public void showToast(String msg){
        Toast t = Toast.makeText(activity, msg, Toast.LENGTH_SHORT);
        t.setGravity(Gravity.CENTER, 0, 0);
        t.show();
    }

    /**
     * Checks the fields of appSetting.keyMap in a fixed order and returns the webKeyMap field of
     * the same name. The first match wins, so if two keyMap fields share a value the earlier one
     * decides. For example, if keyMap.UP is 19 and webKeyMap.UP is 38, an input of 19 returns 38.
     * Unmatched codes, or any call made before the maps load, return the input unchanged.
     */
    public int getModelKey(int key){

        if(appSetting == null || appSetting.keyMap == null || appSetting.webKeyMap == null){
            return key;
        }

        if(appSetting.keyMap.OK == key) {
            key = appSetting.webKeyMap.OK;
        } else if(appSetting.keyMap.UP == key) {
            key = appSetting.webKeyMap.UP;
        } else if(appSetting.keyMap.DOWN == key) {
            key = appSetting.webKeyMap.DOWN;
        } else if(appSetting.keyMap.LEFT == key) {
            key = appSetting.webKeyMap.LEFT;
        } else if(appSetting.keyMap.RIGHT == key) {
            key = appSetting.webKeyMap.RIGHT;
        } else if(appSetting.keyMap.NUM_00 == key) {
            key = appSetting.webKeyMap.NUM_00;
        } else if(appSetting.keyMap.NUM_01 == key) {
            key = appSetting.webKeyMap.NUM_01;
        } else if(appSetting.keyMap.NUM_02 == key) {
            key = appSetting.webKeyMap.NUM_02;
        } else if(appSetting.keyMap.NUM_03 == key) {
            key = appSetting.webKeyMap.NUM_03;
        } else if(appSetting.keyMap.NUM_04 == key) {
            key = appSetting.webKeyMap.NUM_04;
        } else if(appSetting.keyMap.NUM_05 == key) {
            key = appSetting.webKeyMap.NUM_05;
        } else if(appSetting.keyMap.NUM_06 == key) {
            key = appSetting.webKeyMap.NUM_06;
        } else if(appSetting.keyMap.NUM_07 == key) {
            key = appSetting.webKeyMap.NUM_07;
        } else if(appSetting.keyMap.NUM_08 == key) {
            key = appSetting.webKeyMap.NUM_08;
        } else if(appSetting.keyMap.NUM_09 == key) {
            key = appSetting.webKeyMap.NUM_09;
        } else if(appSetting.keyMap.CHAR_STAR == key) {
            key = appSetting.webKeyMap.CHAR_STAR;
        } else if(appSetting.keyMap.CHAR_HASH == key) {
            key = appSetting.webKeyMap.CHAR_HASH;
        } else if(appSetting.keyMap.EXIT == key) {
            key = appSetting.webKeyMap.EXIT;
        } else if(appSetting.keyMap.BACK == key) {
            key = appSetting.webKeyMap.BACK;
        } else if(appSetting.keyMap.RED == key) {
            key = appSetting.webKeyMap.RED;
        } else if(appSetting.keyMap.GREEN == key) {
            key = appSetting.webKeyMap.GREEN;
        } else if(appSetting.keyMap.YELLOW == key) {
            key = appSetting.webKeyMap.YELLOW;
        } else if(appSetting.keyMap.BLUE == key) {
            key = appSetting.webKeyMap.BLUE;
        }

        return key;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event){
        return super.onTouchEvent(event);
    }
}
