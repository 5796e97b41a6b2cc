/*
 * Holds the app's runtime configuration, most of it in static fields readable from anywhere. init
 * downloads a define JSON (from the tower.defineUrl system property, else a built-in address),
 * hands the parsed object to setData, which fills URLs, timeouts, key maps, model lists and screen
 * scale, and then loads the shop list through the server controller. MainController's
 * serverController and activity must exist before init, and the activity's device size must be
 * known because setData derives scaleX and scaleY from it. Download and parse failures surface as
 * NetworkError.
 */
package zennodex.atv.tower;

import zennodex.atv.exception.NetworkError;
import zennodex.atv.tower.billing.PaymentDesign;
import zennodex.atv.tower.server.ServerController;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppSetting {

    public static float surfaceWidth;
    public static float surfaceHeight;

    public static float scaleX;
    public static float scaleY;

    /**
     * Fixed 1280x720 design resolution; setData divides the device size by it, so a 1920x1080
     * screen gives scaleX = scaleY = 1.5.
     */
    public static float virtualWidth = 1280;
    public static float virtualHeight = 720;

    public static Locale locale;

    public static String STBID;
    public static String modelName;
    public static String versionName;
    public static String versionCode;

    public static String userName;
    public static String userAddr;
    public static String ip_address;
    public static String mac_address;

    public static String packageName;
    /**
     * Filled at the end of init, after setData, and looked up by item id in
     * AndroidBridge.requestPayment when no subscription design matches.
     */
    public static HashMap<String, PaymentDesign> shopDesignMap;
    public static int paymentTokenMin;

    /**
     * Checked before shopDesignMap by AndroidBridge.requestPayment; nothing in this class fills
     * it, and while it is null that check is skipped.
     */
    public static ArrayList<PaymentDesign> shopSubDesignList;
    public static PaymentDesign shopSubDesign;
    public static boolean killOnPause;
    /**
     * Rebuilt from the define JSON by setPauseExitModels on each setData call.
     */
    public static ArrayList<String> pauseExitModels;

    public static String updateNoteKR;
    public static String updateNoteEN;
    public static String appLinkUri;
    public static String moreGameApp1 = "1";
    public static String moreGameApp2 = "4";

    public static String moreGameAppUrl1;
    public static String moreGameAppUrl2;

    public static String moreGameAppVisible;

    /**
     * Key codes to ignore on this device model, set by setBlockKeys; empty when the model has no
     * entry.
     */
    public ArrayList<Integer> blockKeys;

    public MainController mainController;
    public ServerController serverController;

    public MainActivity activity;

    public String webUrl;
    public String soundPath;
    public JSONArray webSetting;

    public static String serverUrl;

    public String policyUrl;
    public String termsUrlService;
    public String termsUrlPersonal;

    public String webClientId;

    /**
     * Built-in defaults that setData replaces; setData reads each of these keys with getString, so
     * a define file missing any of them fails with JSONException.
     */
    public String vassUrlPurchasePpv = "http://vass.example:8080/service/serviceAction.hm?m=purchasePpvProduct";
    public String vassUrlPurchasePw = "http://vass.example:8080/service/serviceAction.hm?m=checkPurchasePw";
    public String vassUrlPurchasePpm = "http://vass.example:8080/service/serviceAction.hm?m=purchasePpxProduct";
    public String vassUrlCheckPpm  = "http://vass.example:8080/service/serviceAction.hm?m=checkPurchasePpmProduct";
    public String vassUrlCancelPpm  = "http://vass.example:8080/service/serviceAction.hm?m=cancelPurchasePpmProduct";
    public String vassUrlAdult = "";

    /**
     * Milliseconds; the 5000 default governs the define download itself, since init calls
     * requestJson before setData replaces this value.
     */
    public int networkTimeout = 5000;
    public KeyMap keyMap;
    public WebKeyMap webKeyMap;
    public boolean bDeleteCache;
    public JSONArray keyBlockModels;

    public AppSetting(MainController mainController){
        this.mainController = mainController;
    }

    /**
     * Order matters: modelName must be set before setData, because setKeyMap and setBlockKeys
     * match entries against it. A null or empty reply and malformed JSON both end as NetworkError,
     * so callers see one failure type.
     */
    public void init() throws NetworkError {
        this.serverController = mainController.serverController;
        this.activity = mainController.activity;
        modelName = android.os.Build.MODEL;
        String defines = requestJson();
        if(defines == null || defines.isEmpty()){
            throw new NetworkError();
        }

        try {
            JSONObject object = new JSONObject(defines);
            setData(object);
        } catch (JSONException e) {
            e.printStackTrace();
            throw new NetworkError();
        }

        shopDesignMap = serverController.getShopList("get_shop_list.php");
    }

    /**
     * Every key is read with a throwing getter, so a missing or wrongly typed key aborts the rest
     * of the method with JSONException, which init reports as NetworkError; fields assigned before
     * the bad key keep their new values.
     */
    public void setData(JSONObject jsonObject) throws JSONException {
        serverUrl = jsonObject.getString("serverUrl");

        setKeyMap(jsonObject.getJSONArray("keyMap"));
        setWebKeyMap(jsonObject.getJSONObject("webKeyMap"));
        setWebSetting(jsonObject.getJSONArray("webSetting"));// 웹세팅 설정
        bDeleteCache = jsonObject.getBoolean("bDeleteCache");// 웹캐시 삭제 하도록 설정

        vassUrlPurchasePpv = jsonObject.getString("vassUrlPurchasePpv");// ppv구입 url
        vassUrlPurchasePw = jsonObject.getString("vassUrlPurchasePw");// 비밀번호 확인
        vassUrlPurchasePpm = jsonObject.getString("vassUrlPurchasePpm");// 원달 구매 요청
        vassUrlCheckPpm  = jsonObject.getString("vassUrlCheckPpm");// 원달 구매 상태 확인
        vassUrlCancelPpm  = jsonObject.getString("vassUrlCancelPpm");// 원달 구매 취소
        vassUrlAdult = jsonObject.getString("vassUrlAdult");// 성인인증

        webUrl = jsonObject.getString("webUrl");
        networkTimeout = jsonObject.getInt("networkTimeout");
        keyBlockModels = jsonObject.getJSONArray("keyBlockModels");
        // keyBlockModels must be assigned on the line above, since setBlockKeys reads that field
        // rather than taking an argument.
        setBlockKeys();
        setPauseExitModels(jsonObject.getJSONArray("pauseExitModels"));
        soundPath = jsonObject.getString("soundPath");
        policyUrl = jsonObject.getString("policyUrl");
        termsUrlService = jsonObject.getString("termsUrlService");
        termsUrlPersonal = jsonObject.getString("termsUrlPersonal");
        webClientId = jsonObject.getString("webClientId");
        paymentTokenMin = jsonObject.getInt("paymentTokenMin");
        updateNoteKR = jsonObject.getString("updateNoteKR");
        updateNoteEN = jsonObject.getString("updateNoteEN");
        appLinkUri = jsonObject.getString("appLinkUri");

        scaleX = activity.deviceWidth / virtualWidth;
        scaleY = activity.deviceHeight / virtualHeight;

        moreGameApp1 = jsonObject.getString("moreGameApp1");
        moreGameApp2 = jsonObject.getString("moreGameApp2");
        moreGameAppUrl1 = jsonObject.getString("moreGameAppUrl1");
        moreGameAppUrl2 = jsonObject.getString("moreGameAppUrl2");
        moreGameAppVisible = jsonObject.getString("moreGameAppVisible");
    }

    /**
     * Replaces the list with a new one on each call; the array's strings are copied in order and
     * duplicates are kept.
     */
    public static void setPauseExitModels(JSONArray array) throws JSONException {
        pauseExitModels = new ArrayList<>();
        for(int i=0; i<array.length(); i++){
            String model = array.getString(i);
            pauseExitModels.add(model);
        }

    }

    //무시하도록 설정한 키 리스트 설정
    public void setBlockKeys() throws JSONException {
        // Only the first entry whose model equals modelName is used, and the method returns right
        // after copying its keys, so later entries for the same model are ignored.
        blockKeys = new ArrayList<Integer>();
        for(int i=0; i< keyBlockModels.length(); i++){
            if(keyBlockModels.getJSONObject(i).getString("model").equals(AppSetting.modelName)){
                JSONArray keys = keyBlockModels.getJSONObject(i).getJSONArray("keys");
                for(int j=0; j<keys.length(); j++){
                    int key = keys.getInt(j);
                    blockKeys.add(key);
                }
                return;
            }
        }
    }

    /**
     * The array is stored at once, but applying it to the web view is posted to
     * mainController.handler, so it takes effect later on that thread; a JSONException there is
     * only printed and never reaches setData.
     */
    public void setWebSetting(JSONArray array){
        this.webSetting = array;

        MyRunnable runnable = new MyRunnable(){
            @Override
            public void run() {
                try {
                    mainController.webView.setSetting((JSONArray)getTag("array"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        runnable.putTag("array", array);
        mainController.handler.post(runnable);
    }


    public void setWebKeyMap(JSONObject jsonObject) throws JSONException {
        webKeyMap = new WebKeyMap(jsonObject);
    }



    // 현재 모델에 맞는 키맵 설정, 없으면 기본 키맵
    public void setKeyMap(JSONArray jsonArray) throws JSONException {

        // Takes the first entry whose models list includes modelName and stops: with ["A","B"] in
        // entry 0 and ["B"] in entry 1, model B gets entry 0's map.
        for(int i=0; i<jsonArray.length(); i++){
            JSONObject object = jsonArray.getJSONObject(i);
            JSONArray models = object.getJSONArray("models");
            boolean bFound = false;
            for(int j=0; j<models.length(); j++){
                if(models.getString(j).equals(AppSetting.modelName)){
                    bFound = true;
                    break;
                }
            }

            if(bFound){
                keyMap = new KeyMap(object);
                break;
            }
        }

        // The default KeyMap is built only when nothing matched and no map exists yet; on a repeat
        // call with no match, the map from the earlier call stays.
        if(keyMap == null){
            keyMap = new KeyMap();
        }
    }


    /**
     * POSTs with no body to the define URL and returns the whole reply as one string. Any failure,
     * including an error status that makes getInputStream throw, becomes NetworkError.
     */
    public String requestJson() throws NetworkError{
        URL url = null;
        String result = null;
        HttpURLConnection urlConnection  = null;
        try {
            url = new URL(System.getProperty("tower.defineUrl", "http://203.0.113.10:8093/TOWERDEFENCE_ATV/Android/define.json"));
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setConnectTimeout(networkTimeout);
            urlConnection.connect();
            InputStream inputStream = urlConnection.getInputStream();
            result = convertStreamToString(inputStream);

        } catch (Exception e) {
            throw new NetworkError();
        } finally {
            if(urlConnection != null){
                urlConnection.disconnect();
            }
        }

        return result;
    }


    /**
     * locale must have been set before this is called; nothing in this class sets it.
     */
    public static boolean isKR(){
        return locale.getLanguage().equals("ko");
    }

    /**
     * Line breaks are dropped, so the lines "{" and "}" come back as "{}"; JSON parsing is
     * unaffected.
     */
    public static String convertStreamToString(InputStream is) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        StringBuilder sb = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null) {
            sb.append(line);
        }
        is.close();
        return sb.toString();
    }

    /**
     * A null versionName counts as a non-test build; otherwise any name containing "test", such as
     * "1.0-test", returns true.
     */
    public static boolean isTest(){
        if(versionName == null) {
            return false;
        }
        return versionName.contains("test");
    }



}
