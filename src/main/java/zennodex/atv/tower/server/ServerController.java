/*
 * Sends form-encoded POST requests to the app's server and parses the replies. request is the
 * single transport: it builds a URL-encoded body from ContentValues, posts it, and returns the
 * whole response body as one string, returns null, or throws NetworkError. The other methods wrap
 * it for version checks, purchase and log reporting, the shop item list and image info, reading
 * the signed-in mail from mainController.accountHandler. init must run before any request, because
 * request reads the network timeout from the appSetting set there.
 */
package zennodex.atv.tower.server;

import android.content.ContentValues;
import android.content.res.Resources;
import android.net.Uri;

import zennodex.atv.exception.NetworkError;
import zennodex.atv.tower.Act;
import zennodex.atv.tower.AppSetting;
import zennodex.atv.tower.FileHandler;
import zennodex.atv.tower.ImageInfo;
import zennodex.atv.tower.MainActivity;
import zennodex.atv.tower.MainController;
import zennodex.atv.tower.MyEncoder;
import zennodex.atv.tower.MyRunnable;
import zennodex.atv.tower.billing.PaymentDesign;

import com.android.billingclient.api.Purchase;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerController {
    public static String TAG = "ServerController";

    public MainController mainController;
    public String definePath = "define/";
    public FileHandler fileHandler;
    public Resources resources;
    public MainActivity activity;
    public AppSetting appSetting;

    public ServerController(MainController mainController){
        this.mainController = mainController;
    }

    public void init(){
        activity = mainController.activity;
        resources = activity.getResources();
        fileHandler = mainController.fileHandler;
        appSetting = mainController.appSetting;
    }

    /**
     * Sends the app name built from the version name, along with the mail, the version code and
     * the "#gol" marker. The reply string is returned unparsed and read by
     * AccountHandler.checkVersion.
     */
    public String requestVersionValidation(String mail) throws NetworkError {
        String appsName = "TOWER_ATV_" + AppSetting.versionName;

        ContentValues values = new ContentValues();
        values.put("APPS_NAME", appsName);
        values.put("mail", mail);
        values.put("encGol", "#gol");
        values.put("versionCode", AppSetting.versionCode);
        return request(AppSetting.serverUrl + "CHECK_APP_VALIDATE.php", values);
    }

    /**
     * Reports a purchase only when its token is longer than AppSetting.paymentTokenMin and its
     * order id contains "GPA.". Any other purchase goes to the log endpoint as "0", the package
     * name, ":" and the token. Only the first product id is sent as subId, and result reflects
     * androidBridge.bSubComplete.
     */
    public void updateSubState(Purchase purchase, String etc) throws NetworkError {
        String purchaseToken = purchase.getPurchaseToken();
        String orderId = purchase.getOrderId();

        if(purchaseToken.length() > AppSetting.paymentTokenMin
                && orderId.contains("GPA.")){
            ContentValues values = new ContentValues();
            if(mainController.accountHandler.mail != null){
                values.put("id", getEncodeMail(mainController.accountHandler.mail));
                values.put("encGol", "#gol");
            }

            values.put("id", mainController.accountHandler.mail);
            values.put("orderId", orderId);
            values.put("token", purchaseToken);
            values.put("subId", purchase.getProducts().get(0));
            values.put("purchaseTime", purchase.getPurchaseTime());
            values.put("state", purchase.getPurchaseState());

            values.put("result", mainController.androidBridge.bSubComplete ? "yes" : "no");
            values.put("etc", etc);
            values.put("versionName", AppSetting.versionName);
            values.put("versionCode", AppSetting.versionCode);

            request(AppSetting.serverUrl + "sub/put_sub_success.php", values);
        }else{
            updateLog("0" + purchase.getPackageName() + ":" + purchaseToken);
        }
    }

    /**
     * Sends the same report as the purchase overload but with "--" in every purchase field, so the
     * server gets the subscription result and the etc text without purchase data.
     */
    public void updateSubState(String etc) throws NetworkError {
        ContentValues values = new ContentValues();
        if(mainController.accountHandler.mail != null){
            values.put("id", getEncodeMail(mainController.accountHandler.mail));
            values.put("encGol", "#gol");
        }

        values.put("orderId", "--");
        values.put("token", "--");
        values.put("subId", "--");
        values.put("purchaseTime", "--");
        values.put("state", "--");

        values.put("result", mainController.androidBridge.bSubComplete ? "yes" : "no");
        values.put("etc", etc);
        values.put("versionName", AppSetting.versionName);
        values.put("versionCode", AppSetting.versionCode);

        request(AppSetting.serverUrl + "sub/put_sub_success.php", values);
    }

    /**
     * Best effort: a NetworkError is printed and dropped, so callers never see a failure. The
     * encoded id is sent only when a mail is known.
     */
    public void updateLog(String etc){
        String mail = mainController.accountHandler.mail;
        ContentValues values = new ContentValues();
        if(mail != null){
            values.put("id", getEncodeMail(mail));
            values.put("encGol", "#gol");
        }
        values.put("etc", etc);

        try {
            request(AppSetting.serverUrl + "put_log.php", values);
        } catch (NetworkError networkError) {
            networkError.printStackTrace();
        }
    }

    /**
     * Delegates to MyEncoder.encode.
     */
    public String getEncodeMail(String mail) {
        return MyEncoder.encode(mail);
    }

    /**
     * Each call replaces AppSetting.shopSubDesignList. Subscription items go to that shared static
     * list, and every other item is returned in the map keyed by itemId, where a later item with
     * the same itemId replaces an earlier one. JSON and network errors are printed and swallowed,
     * leaving whatever was parsed before the failure.
     */
    public HashMap<String, PaymentDesign> getShopList(String shopPath){
        HashMap<String, PaymentDesign> shopList = new HashMap<>();
        AppSetting.shopSubDesignList = new ArrayList<>();
        String response;
        ContentValues values = new ContentValues();
        values.put("id", "");
        try{
            response = request(AppSetting.serverUrl + shopPath, values);
            JSONArray jsonArray = new JSONArray(response);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                PaymentDesign paymentDesign = new PaymentDesign(obj);
                if(paymentDesign.isSub){
                    AppSetting.shopSubDesignList.add(paymentDesign);
                }else{
                    shopList.put(paymentDesign.itemId, paymentDesign);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NetworkError e) {
            e.printStackTrace();
        }

        return shopList;
    }

    /**
     * Runs the runnable on a new thread; nothing here joins or tracks it.
     */
    public void startThread(final MyRunnable myRunnable){
        Thread t = new Thread(myRunnable);
        t.start();
    }

    /**
     * Carries the Act into the runnable as the "act" tag and runs it on a new thread; a null act
     * just ends the thread.
     */
    public void startThread(Act act){
        MyRunnable myRunnable = new MyRunnable(){
            @Override
            public void run() {
                super.run();

                Act act = (Act)getTag("act");
                if(act != null){
                    act.run();
                }
            }
        };
        myRunnable.putTag("act", act);

        Thread t = new Thread(myRunnable);
        t.start();
    }

    /**
     * Blocking, so callers must be off the UI thread. Returns the body with its lines joined and
     * line breaks dropped. Returns null for a non-200 status or a malformed URL, and throws
     * NetworkError on any IOException, including connect timeouts.
     */
    public String request(String targetUrl, ContentValues values) throws NetworkError {
        HttpURLConnection conn = null;

        StringBuffer strbStringBuffer = new StringBuffer();
        String strJsonString = "";
        int i = 0;

        // A null map posts an empty body. Otherwise each entry is written as key=value, with null
        // values sent as empty strings and only values percent-encoded. For example, {a:"x y",
        // b:null} becomes a=x%20y&b=, with entry order following the map's iteration.
        if (values == null) strbStringBuffer.append("");
        else {

            for (Map.Entry<String, Object> s : values.valueSet()) {

                String strKey = s.getKey();
                String strValue = s.getValue() == null ? "" : s.getValue().toString();

                if (i != 0) strbStringBuffer.append("&");
                strbStringBuffer.append(strKey);
                strbStringBuffer.append("=");
                strbStringBuffer.append(Uri.encode(strValue));

                // i only marks that the first entry has been written, so every later entry gets a
                // leading "&"; a single entry needs no separator.
                if (i == 0 && values.size() >= 2) i = 1;
            }
        }

        try {
                URL url = new URL(targetUrl);
                conn = (HttpURLConnection) url.openConnection();

                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Accept-Charset", "UTF-8");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                // Only the connect timeout is set, from appSetting.networkTimeout.
                conn.setConnectTimeout(appSetting.networkTimeout);

                String strParams = strbStringBuffer.toString();
                OutputStream os;

                os = conn.getOutputStream();
                // The body is written as UTF-8, matching the charset in Content-Type.
                os.write(strParams.getBytes("UTF-8"));
                os.flush();
                os.close();

                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {

                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                    String line = null;

                    while ((line = br.readLine()) != null) strJsonString += line;

                } else {
                    strJsonString = null;
                }
        }catch(MalformedURLException e1){
            e1.printStackTrace();
            strJsonString = null;
        }catch (IOException e2){
            e2.printStackTrace();

            throw new NetworkError();
        }finally {
            // Disconnecting in finally releases the connection on success, on an error status and
            // on an exception alike.
            if (conn != null)
                conn.disconnect();
            conn = null;
        }

        return strJsonString;
    }

    /**
     * Unlike request, a null or empty reply becomes a NetworkError, and so does malformed JSON.
     * The literal reply "empty" means no images and gives an empty list; otherwise each array
     * element must carry ID, FILE_KOR and FILE_ENG.
     */
    public ArrayList<ImageInfo> getImageInfos(String mContentPath) throws NetworkError {
        ArrayList<ImageInfo> imageInfoList = new ArrayList<>();
        ContentValues values = new ContentValues();
        try{
            String response = request(AppSetting.serverUrl + mContentPath + "get_image_info.php", values);
            if(response == null || response.isEmpty()){
                throw new NetworkError();
            }
            if(response.equals("empty")){
                return imageInfoList;
            }

            JSONArray jsonArray = new JSONArray(response);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = (JSONObject) jsonArray.get(i);
                String id = obj.getString("ID");
                String fileKor = obj.getString("FILE_KOR");
                String fileEng = obj.getString("FILE_ENG");
                imageInfoList.add(new ImageInfo(id, fileKor, fileEng));
            }

        } catch (JSONException e) {
            e.printStackTrace();
            throw new NetworkError();
        }
        return imageInfoList;
    }


    /**
     * Holds no resources, so there is nothing to release.
     */
    public void destroy(){
    }

}
