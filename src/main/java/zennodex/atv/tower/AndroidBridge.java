/*
 * Exposes native services to the page in the app's web view: JavaScript calls reach the
 * @JavascriptInterface methods, which read device and subscriber details from AppSetting's static
 * fields, route sound and music to the controllers held by MainController, store key/value data
 * through its file handler, and start purchases through its billing manager. Results go back to
 * the page either as return strings or through callbacks on mainController.webView. init must run
 * after MainController has built its AppSetting, because request reads the network timeout from
 * it.
 */
package zennodex.atv.tower;

import android.content.ContentValues;
import android.util.Log;
import android.webkit.JavascriptInterface;

import zennodex.atv.exception.NetworkError;
import zennodex.atv.tower.billing.OrderData;
import zennodex.atv.tower.billing.PaymentDesign;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

public class AndroidBridge {
    /**
     * Static, so one value is shared by every bridge instance; init resets it to true and the page
     * changes it through setKeyBlock.
     */
    public static boolean bKeyBlock = true;
    public static String TAG = "AndroidBridge";
    public MainController mainController;
    public MainActivity activity;
    public AppSetting appSetting;
    /**
     * Set from outside through setSubPurchase and reported to the page as "yes" or "no" by isSub;
     * it stays false until that call.
     */
    public boolean bSubComplete;

    public AndroidBridge(MainController mainController) {
        this.mainController = mainController;
        // Only the activity is taken here; appSetting is read later in init, so calls that use it
        // must wait until init has run.
        activity =  mainController.activity;
    }

    public void init() {
        this.appSetting = mainController.appSetting;
        bKeyBlock = true;
    }

    public void setSubPurchase(boolean bSubComplete){
        this.bSubComplete = bSubComplete;
    }

    public void onResume(){

    }

    public void onPause(){

    }

    /**
     * Resolves itemId to a PaymentDesign, checking subscription designs first and then the one-off
     * shop map, and hands it to the billing manager. The return value is always null; the outcome
     * reaches the page through onPaymentSuccess or cancelPayment.
     */
    @JavascriptInterface
    public String requestPayment(String itemId){

        boolean bSubPayment = false;
        PaymentDesign design = null;
        int index = 0;

        if(AppSetting.shopSubDesignList != null){
            // The loop does not stop on a match, so if several subscription designs share the
            // itemId the last one wins: with entries A, B, A and itemId A, index ends at 2.
            for(int i = 0; i< AppSetting.shopSubDesignList.size(); i++){

                if(AppSetting.shopSubDesignList.get(i).itemId.equals(itemId)){
                    bSubPayment = true;
                    index = i;
                }
            }
        }
        if(bSubPayment){
            design = AppSetting.shopSubDesignList.get(index);
        }else{
            design = AppSetting.shopDesignMap.get(itemId);
        }

        // An itemId with no subscription match and no map entry tells the page at once that the
        // payment was cancelled instead of starting a purchase.
        if(design != null) {
            mainController.billingManager.purchase(design);
        }else{
            cancelPayment();
        }

        return null;
    }


    public void onPaymentSuccess(final OrderData orderData, final boolean bSub){
        mainController.webView.onPaymentSuccess(orderData, bSub);
    }

    public void cancelPayment(){
        mainController.webView.cancelPayment();
    }

    @JavascriptInterface
    public String requestAdult(String scode) throws NetworkError {

        return null;
    }

    @JavascriptInterface
    public String requestPaymentMonth(String monthPriceCode){
        return null;
    }

    @JavascriptInterface
    public String checkPaymentMonth(String serverCode){
        return null;
    }

    @JavascriptInterface
    public String cancelPaymentMonth(String serverCode){
        return null;
    }

    @JavascriptInterface
    public String isSub(){
        Log.i(TAG, "isSub:"+bSubComplete);

        return bSubComplete ? "yes":"no";
    }


    /**
     * Reports the billing manager's pending failed order as "itemId:orderId", or an empty string
     * when there is none, and queues that order for consumePurchase on the handler.
     */
    @JavascriptInterface
    public String getPaymentFail(){
        String bFailPayment = "";

        if(mainController.billingManager.failData != null){
            bFailPayment = mainController.billingManager.failData.design.itemId +":"+ mainController.billingManager.failData.orderId;
            consume(mainController.billingManager.failData);
        }

        Log.i(TAG, "getPaymentFail:"+bFailPayment);

        return  bFailPayment;
    }

    /**
     * The order travels through the runnable's tag map, and the consume call runs later on
     * mainController.handler, so this method returns before the billing manager acts.
     */
    public void consume(OrderData orderData){
        MyRunnable runnable = new MyRunnable(){
            @Override
            public void run() {
                super.run();
                OrderData orderData = (OrderData)getTag("orderData");
                mainController.billingManager.consumePurchase(orderData);
            }
        };
        runnable.putTag("orderData", orderData);
        mainController.handler.post(runnable);
    }

    @JavascriptInterface
    public void playSound(String name){
        Log.i(TAG, "playSound:"+name);
        mainController.soundController.play(name, false);
    }

    @JavascriptInterface
    public void playBgm(String name){
        Log.i(TAG, "playBgm:"+name);
        mainController.bgmController.playBGM(name);
    }

    @JavascriptInterface
    public void stopBgm(){
        Log.i(TAG, "stopBgm:");
        mainController.bgmController.stopBGM();
    }

    @JavascriptInterface
    public void saveLocalData(String key, String data){
        Log.e(TAG, "saveLocalData:"+key+", data"+data);
        mainController.fileHandler.saveValue(key, data);
    }

    @JavascriptInterface
    public String loadLocalData(String key){
        String s = mainController.fileHandler.loadValue(key);
        Log.e(TAG, "loadLocalData:"+key+", data"+s);
        return s;
    }

    @JavascriptInterface
    public String getLang(){
        return mainController.getLang();
    }

    @JavascriptInterface
    public String getCountry(){
        return mainController.getCountry();
    }

    @JavascriptInterface
    public long getDeviceWidth(){
        return activity.deviceWidth;
    }

    @JavascriptInterface
    public long getDeviceHeight(){
        return activity.deviceHeight;
    }

    @JavascriptInterface
    public void log(String param){
        Log.e(TAG, "log:"+param);
    }

    /**
     * Changes the shared static flag for every bridge instance; a later init sets it back to true.
     */
    @JavascriptInterface
    public void setKeyBlock(boolean bBlock){
        bKeyBlock = bBlock;
        Log.e(TAG, "bKeyBlock:"+bKeyBlock);
    }

    /**
     * Posts HOST_ID to get_pay_month_limit.php under serverUrl and returns the server's text.
     * Every failure collapses to "T99": a network error, a non-200 response (request returns
     * null), an empty body, or a body containing "error".
     */
    @JavascriptInterface
    public String getMonthPayLimit(String hostId){
        ContentValues contentValues = new ContentValues();
        contentValues.put("HOST_ID",hostId);

        String resultStr = "T99";
        try{
            resultStr = request(AppSetting.serverUrl+"get_pay_month_limit.php", contentValues);
            if(resultStr == null || resultStr.isEmpty() || resultStr.contains("error")){
                // Throwing here lands in the catch just below, so bad replies and network failures
                // share one fallback path.
                throw new NetworkError();
            }
            Log.e(TAG, resultStr);
        }catch (NetworkError error){
            resultStr = "T99";
        }

        return resultStr;
    }

    /**
     * The shutdown is posted to mainController.handler so it runs on that thread after the
     * JavaScript call returns; startFinish runs first and the process is killed right after, so
     * anything startFinish must complete has to finish before it returns.
     */
    @JavascriptInterface
    public void finish(){
        mainController.handler.post(new Runnable() {
            @Override
            public void run() {
                mainController.startFinish();
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
    }

    /**
     * Appends stb_id and purchase_passwd to the configured query URL and posts an empty body.
     * Failures differ: a non-200 response returns null, while a network error leaves the initial
     * "T99".
     */
    @JavascriptInterface
    public String  requestPaymentPass(String inputPass){
        String uri = appSetting.vassUrlPurchasePw;

        uri += "&stb_id=" + AppSetting.STBID;
        uri += "&purchase_passwd=" + inputPass;

        ContentValues contentValues = new ContentValues();

        String resultStr = "T99";
        try{
            resultStr = request(uri, contentValues);
            if(resultStr == null){
                return resultStr;
            }
            Log.e(TAG, resultStr);
        }catch (NetworkError e){
        }

        return resultStr;
    }

    @JavascriptInterface
    public void exitPopUpVisible(){
        mainController.layoutManager.exitPopUpVisible();
    }

    @JavascriptInterface
    public String getSTBId(){
        return AppSetting.STBID;
    }

    @JavascriptInterface
    public String getSTBModel(){
        return AppSetting.modelName;
    }

    @JavascriptInterface
    public String getSTBName(){
        return AppSetting.userName;
    }

    @JavascriptInterface
    public String getSTBIp(){
        return AppSetting.ip_address;
    }

    @JavascriptInterface
    public String getSTBMac(){
        return AppSetting.mac_address;
    }

    @JavascriptInterface
    public String getSTBAddr(){
        return AppSetting.userAddr;
    }

    @JavascriptInterface
    public String getPackageName(){
        return AppSetting.packageName;
    }


    /**
     * Sends contentValues as a form body by POST to strUrl and returns the response body with its
     * line breaks removed, since lines are joined with nothing between them. Any status other than
     * 200 returns null, a bad URL or I/O failure becomes NetworkError, and the connection is
     * disconnected in finally whenever it was opened.
     */
    public String request(String strUrl, ContentValues contentValues) throws NetworkError {

        HttpURLConnection urlConnection = null;

        StringBuffer postParam = new StringBuffer();
        String result = "";

        try {
            if(contentValues == null){
                postParam.append("");
            }else{

                // first turns true after the first pair only when there are two or more values, so
                // "&" goes before every later pair: HOST_ID=7 alone gives "HOST_ID=7", and a=1,
                // b=2 give "a=1&b=2" in the set's iteration order.
                boolean first = false;
                for (Map.Entry<String, Object> name : contentValues.valueSet()){

                    String key =  name.getKey();
                    String value = name.getValue() == null ? "" : name.getValue().toString();

                    if(first)
                        postParam.append("&");

                    postParam.append(key);
                    postParam.append("=");
                    postParam.append(value);

                    if(!first && contentValues.size() >= 2)
                        first = true;
                }

            }



            URL url = new URL(strUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoOutput(true);
            urlConnection.setRequestProperty("Accept-Charset", "UTF-8");
            urlConnection.setRequestProperty("Context_Type", "application/x-www-form-urlencoded;cahrset=UTF-8");
            // Both timeouts use the server-defined networkTimeout in milliseconds, so appSetting
            // must be set by init before any request.
            urlConnection.setConnectTimeout(appSetting.networkTimeout);
            urlConnection.setReadTimeout(appSetting.networkTimeout);



            String strParams = postParam.toString();
            OutputStream os = urlConnection.getOutputStream();
            os.write(strParams.getBytes("UTF-8"));
            os.flush();
            os.close();

            // Error statuses return null here instead of throwing, so callers must check for null
            // separately from catching NetworkError.
            if(urlConnection.getResponseCode() == 200) {

                BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
                String line = null;
                while ((line = reader.readLine()) != null) {
                    result += line;
                }
            }else{
                return null;
            }
        } catch (MalformedURLException e) {
            throw new NetworkError();
        } catch (IOException e) {
            throw new NetworkError();
        }finally {
            if(urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return result;
    }
}
