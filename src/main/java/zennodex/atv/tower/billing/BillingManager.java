/*
 * Connects to the Play billing client, loads product details for one-time and subscription items,
 * launches purchase flows and routes each result to the web bridge and the server. init must run
 * after the controller has its activity and server controller. Once setup reports OK, three
 * queries start: in-app details, subscription details (which then checks owned subscriptions) and
 * leftover in-app purchases. Purchase results arrive in onPurchasesUpdated, which passes each one
 * to handlePurchase. Server work (logs, payment checks, subscription state) always goes through
 * Act objects started by serverController.startThread, with values handed over as tags.
 */
package zennodex.atv.tower.billing;

import android.util.Log;

import zennodex.atv.exception.NetworkError;
import zennodex.atv.tower.Act;
import zennodex.atv.tower.AppSetting;
import zennodex.atv.tower.MainActivity;
import zennodex.atv.tower.MainController;
import zennodex.atv.tower.R;
import zennodex.atv.tower.server.ServerController;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class BillingManager implements PurchasesUpdatedListener, ConsumeResponseListener {

    public static final String TAG = "BillingManager";
    public MainController mainController;
    public MainActivity activity;
    private BillingClient billingClient;
    /**
     * Filled by both detail queries, so one-time and subscription ids share one key space;
     * purchase looks designs up here by itemId, so it only works after the matching query has
     * returned.
     */
    public HashMap<String, ProductDetails> productDetailsMap; // key : 아이템 코드명

    public ServerController serverController;
    /**
     * Set by checkPurchasesFail to the first leftover in-app purchase of a known item; reset to
     * null by init and destroy.
     */
    public OrderData failData = null;
    /**
     * Read only in checkPurchaseAppCache; while false, every finished subscription check starts
     * onSuccessInitAct again.
     */
    public boolean isStart = false;
    /**
     * Started by checkPurchaseAppCache, so it should be set through setOnSuccessInit before init,
     * because the first subscription check may finish soon after setup.
     */
    public Act onSuccessInitAct;
    /**
     * The only write here resets it to false, when handlePurchase receives a purchase that is not
     * PURCHASED.
     */
    public boolean paymentProcessing = false;

    public BillingManager(MainController mainController){
        this.mainController = mainController;
    }

    /**
     * Copies activity and serverController from the controller, so those must already be set; then
     * clears the product map and failData and rebuilds the client, so calling it again starts from
     * an empty state.
     */
    public void init(){
        activity = mainController.activity;
        serverController = mainController.serverController;

        productDetailsMap = new HashMap<>();
        failData = null;

        initialize();
    }

    public void setOnSuccessInit(Act act){
        onSuccessInitAct = act;
    }

    /**
     * Registers this object as the PurchasesUpdatedListener, so every purchase flow reports to
     * onPurchasesUpdated; with pending purchases enabled, PENDING states can reach handlePurchase
     * and checkPurchaseAppCache.
     */
    public void initialize() {

        billingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.e(TAG, "onBillingSetupFinished " + billingResult.getDebugMessage() + billingResult.getResponseCode());
                // Any other setup code is only logged; the product map then stays empty and
                // purchase throws on its requireNonNull.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready. You can query purchases here.
                    // 인앱상품
                    getProductDataInApp();
                    // 구독상품
                    getProductDataSub();
                    // 실패한 결제가 있는지 확인
                    checkPurchasesFail();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.e(TAG, "onBillingServiceDisconnected");
                activity.showToast("onBillingServiceDisconnected");
            }
        });
    }


    /**
     * Builds one INAPP product entry for each key of AppSetting.shopDesignMap and sends them in a
     * single query; for example, three shop keys give one query with three products.
     */
    public void getProductDataInApp() {
        List<String> skuList = new ArrayList<>(AppSetting.shopDesignMap.keySet());

        QueryProductDetailsParams.Builder dataBuilder = QueryProductDetailsParams.newBuilder();
        ImmutableList<QueryProductDetailsParams.Product> products = ImmutableList.of();

        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        for(int i = 0 ;  i  < skuList.size() ; i++) {
            productList.add(
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(skuList.get(i))
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build()
            );
        }

        products = ImmutableList.copyOf(productList);
        dataBuilder.setProductList(products);
        QueryProductDetailsParams pdq = dataBuilder.build();

        billingClient.queryProductDetailsAsync(pdq, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {

                String log = "getProductDataInApp onProductDetailsResponse " + billingResult.getDebugMessage() + billingResult.getResponseCode();
                Log.e(TAG,log);

                // A failed query is sent to the server log and leaves the map untouched.
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    sendServerLog(log);
                    return;
                }

                Log.i("", "## response data size : " + list.size());

                try {
                    for(ProductDetails data : list) {
                        String title = data.getTitle();
                        String description = data.getDescription();
                        String displayName = data.getName();

                        String skuId = data.getProductId();
                        String type = data.getProductType();
                        // Throws if a product has no one-time offer; the catch below then ends the
                        // loop, so products later in the same response are not stored.
                        String price = Objects.requireNonNull(data.getOneTimePurchaseOfferDetails()).getFormattedPrice();
                        productDetailsMap.put(skuId, data);
                    }

                    // Pushes details into every shop design; for a key Play did not return, the
                    // map gives null, setProductDetails throws, and the catch stops the remaining
                    // designs.
                    for(String key : AppSetting.shopDesignMap.keySet()){
                        AppSetting.shopDesignMap.get(key).setProductDetails(productDetailsMap.get(key));
                    }

                }catch(Exception e){
                    Log.e(" ", "## 리스트 가저오기 오류" + e.toString() );
                }

            }
        });
    }

    /**
     * Queries owned in-app purchases; only the first purchase and its first product are examined.
     */
    public void checkPurchasesFail(){
        Log.e(TAG, "checkPurchasesFail ");

        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build();
        billingClient.queryPurchasesAsync(queryPurchasesParams, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                // No response code is checked here: an empty list means nothing is left over and
                // nothing happens.
                if(!list.isEmpty()){
                    Purchase bs = list.get(0);
                    String itemId = bs.getProducts().get(0);
                    PaymentDesign design = AppSetting.shopDesignMap.get(itemId);
                    // Requires both the same package name as this app and an id that exists in
                    // shopDesignMap.
                    boolean isPurchase = activity.getPackageName().equals(bs.getPackageName()) && design != null;

                    if(isPurchase){
                        Log.e(TAG, "isPurchase");
                        int purchaseState = bs.getPurchaseState();

                        OrderData pd = new OrderData(bs.getPurchaseToken(), bs.getOrderId(),design);

                        Log.e(TAG, "isAcknowledged");
                        // Only stored and logged; nothing here consumes or delivers this purchase.
                        failData = pd;

                        sendServerLog("결제 실패 확인 후 값 구성:" + pd.orderId + ":" +"purchaseState" + purchaseState);
                    }else{
                        Log.e(TAG, "우리 앱에서 구매한 것이 아님");
                    }

                }

            }
        });




    }


    /**
     * Collects ids from shopSubDesignList in list order and queries them as SUBS products.
     */
    public void getProductDataSub() {
        List<String> skuList = new ArrayList<>();
        for(int i = 0 ; i < AppSetting.shopSubDesignList.size() ; i++){
            skuList.add(AppSetting.shopSubDesignList.get(i).itemId);
        }

        QueryProductDetailsParams.Builder dataBuilder = QueryProductDetailsParams.newBuilder();
        ImmutableList<QueryProductDetailsParams.Product> products = ImmutableList.of();

        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        for(int i = 0 ;  i  < skuList.size() ; i++) {
            productList.add(
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(skuList.get(i))
                            .setProductType(BillingClient.ProductType.SUBS)
                            .build()
            );
        }
        products = ImmutableList.copyOf(productList);
        dataBuilder.setProductList(products);
        QueryProductDetailsParams pdq = dataBuilder.build();

        billingClient.queryProductDetailsAsync(pdq, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {

                String log = "getProductDataSub onProductDetailsResponse " + billingResult.getDebugMessage() + billingResult.getResponseCode();
                Log.e(TAG,log);

                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    sendServerLog(log);
                    return;
                }

                Log.i("", "## response data size : " + list.size());

                try {
                    for(ProductDetails data : list) {
                        String title = data.getTitle();
                        String description = data.getDescription();
                        String displayName = data.getName();

                        String skuId = data.getProductId();
                        String type = data.getProductType();
                        productDetailsMap.put(skuId, data);
                    }

                    // Only the entry at index 1 receives details here; with fewer than two entries
                    // get throws, the catch logs it, and checkPurchaseAppCache is not reached.
                    AppSetting.shopSubDesignList.get(1).setProductDetails(productDetailsMap.get(AppSetting.shopSubDesignList.get(1).itemId));

                    // 정기이용권 구매 내역 확인 및 서버에 동기화
                    checkPurchaseAppCache();

                }catch(Exception e){
                    Log.e(" ", "## 리스트 가저오기 오류" + e.toString() );
                }

            }
        });
    }

    /**
     * Shows the progress dialog first; it is hidden later by the acknowledge, consume or
     * payment-check callbacks, or by finishPayment.
     */
    public void purchase(PaymentDesign design) {
        mainController.showProgressDialog();

        ProductDetails productDetails = productDetailsMap.get(design.itemId);


        // Throws if the item's details never loaded, for example when billing setup failed.
        Objects.requireNonNull(productDetails);
        // The product type decides the offer path: subscriptions use a subscription offer token,
        // everything else the one-time offer.
        if(productDetails.getProductType().equals(BillingClient.ProductType.SUBS)) {
            purchaseSub(productDetails);
        }else{
            purchaseOneTimePurchase(productDetails);
        }
    }

    public void purchaseOneTimePurchase(ProductDetails pd){

        Objects.requireNonNull(pd);
        String offerToken = Objects.requireNonNull(pd.getOneTimePurchaseOfferDetails()).zza();
        Objects.requireNonNull(offerToken);

        ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                ImmutableList.of(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                // retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                                .setProductDetails(pd)
                                .setOfferToken(offerToken)
                                .build()
                );

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build();

        // The returned result is not used; the outcome arrives through onPurchasesUpdated.
        BillingResult billingResult = billingClient.launchBillingFlow(activity, billingFlowParams);
    }

    public void purchaseSub(ProductDetails pd){

        Objects.requireNonNull(pd);
        // Always takes the first subscription offer Play lists for the product.
        String offerToken = pd.getSubscriptionOfferDetails().get(0).getOfferToken();
        Objects.requireNonNull(offerToken);

        ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                ImmutableList.of(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                // retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                                .setProductDetails(pd)
                                .setOfferToken(offerToken)
                                .build()
                );

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build();

        BillingResult billingResult = billingClient.launchBillingFlow(activity, billingFlowParams);
    }

    /**
     * Closes the payment UI: hides the dialog, returns focus to the web view and tells the bridge
     * the payment was cancelled; used for cancel, error and non-PURCHASED results.
     */
    public void finishPayment() {
        mainController.hideProgressDialog();

        mainController.webView.requestFocus();

        mainController.androidBridge.cancelPayment();
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {

        String log = "onPurchasesUpdated " + billingResult.getDebugMessage() + billingResult.getResponseCode();
        Log.e(TAG,log);
        sendServerLog(log);
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && list != null) {
            for (Purchase purchase : list) {
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            finishPayment();
            activity.showToast( (AppSetting.isKR()) ? "결제를 취소하였습니다." : "Payment canceled.");
        } else {
            // Handle any other error codes.
            finishPayment();
            activity.showToast( (AppSetting.isKR()) ? "결제 중 오류가 발생하였습니다." : "An error occurred during payment.");
        }
    }

    void handlePurchase(Purchase purchase) {

        int purchaseState = purchase.getPurchaseState();
        String token = purchase.getPurchaseToken();
        String orderId = purchase.getOrderId();
        Log.i(TAG, "token:" + token);
        Log.i(TAG,"orderID:" + orderId);

        Log.e(TAG, "purchaseState " + purchaseState);

        // Only PURCHASED purchases are delivered; PENDING and unspecified states end the flow
        // through finishPayment.
        if (purchaseState == Purchase.PurchaseState.PURCHASED) {
            String productId = purchase.getProducts().get(0);
            Log.i(TAG,"jsonStr:"+purchase.getOriginalJson());
            Log.i(TAG,"You have bought the " + productId + ". Excellent choice, adventurer!");



            PaymentDesign design = AppSetting.shopDesignMap.get(productId);

            // Any id that is not in the one-time map is treated as a subscription; the two literal
            // ids map to index 0 and 1 of shopSubDesignList, and any other id leaves design null
            // inside the OrderData.
            if(design == null){ // 인앱 상품이 아니면 정기권으로 처리
                Log.e(TAG, "!isAcknowledged");
                if(productId.equals("tower_atv_pack_sub")){
                    // 정기권1
                    design = AppSetting.shopSubDesignList.get(0);

                }else  if(productId.equals("tower_atv_pack_sub2")){
                    // 정기권2
                    design = AppSetting.shopSubDesignList.get(1);
                }

                OrderData bl = new OrderData(token, orderId, design);

                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                // The listener carries the purchase as a tag so its callback can report that
                // purchase to the server.
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, createAckListener(purchase));


                // Subscriptions reach checkPayment with false; one-time items below pass true.
                checkPayment(bl ,false);

            }else {// 아직 iap 서비스 전송 대상일 경우
                OrderData bl = new OrderData(token, orderId, design);

                Log.e(TAG, "isAcknowledged");
                checkPayment(bl ,true);

            }

            sendServerLog("onPurchasesUpdated : purchaseState, RESULT_OK ,  orderID : " + orderId);

        } else {
            paymentProcessing = false;
            sendServerLog("onPurchasesUpdated : purchaseState " + purchaseState + " orderID : " + orderId);
            finishPayment();
        }

        // Consumption is requested for every purchase that reaches this method, whatever its state
        // or type.
        ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();

            ConsumeResponseListener listener = new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                    String debugMessage = billingResult.getDebugMessage();
                    int responseCode = billingResult.getResponseCode();
                    Log.e(TAG, "onConsumeResponse " + debugMessage + " code " + responseCode);
                    
                    if (responseCode ==  BillingClient.BillingResponseCode.OK) {
                        // On OK the dialog is hidden only when no token comes back; otherwise
                        // closing it is left to checkPayment or the acknowledge callback.
                        if (purchaseToken == null) {
                            mainController.hideProgressDialog();
                        }
                    }else if(responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED){

                        mainController.hideProgressDialog();
                    }else{

                        mainController.hideProgressDialog();
                    }

                }
            };

            billingClient.consumeAsync(consumeParams, listener);
    }


    /**
     * The purchase is stored as a tag because the callback reads it from tagMap. On OK the
     * callback reports the purchase and re-runs the subscription check so the bridge flag follows;
     * in both cases the dialog is hidden at the end.
     */
    public MyAcknowledgePurchaseResponseListener createAckListener(Purchase bs){

        MyAcknowledgePurchaseResponseListener l = new MyAcknowledgePurchaseResponseListener(){
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {

                String message = billingResult.getDebugMessage();
                int code = billingResult.getResponseCode();

                String log = "onAcknowledgePurchaseResponse " + message + code;
                Log.e(TAG, log);

                Purchase bs = (Purchase) getTag("purchase");

                if(code == BillingClient.BillingResponseCode.OK){
                    // 구독권 구매 성공 : 소모 필요없음
                    activity.showToast(R.string.shop_special_success);
                    Log.i(TAG, "구매 jsonStr:" + bs.getOriginalJson());
                    updateSubState(bs, "구매");
                    checkPurchaseAppCache();
                    sendServerLog(log);
                }else {
                    activity.showToast(R.string.shop_special_success);
                    // Failures are sent to the server log with a "fail" prefix.
                    sendServerLog("fail" + log);
                }

                mainController.hideProgressDialog();

            }
        };
        l.putTag("purchase", bs);

        return l;
    }

    /**
     * Moves the upload off the calling thread: the string travels as the "log" tag and is read
     * back inside run.
     */
    public void sendServerLog(String log){
        Act act = new Act() {
            @Override
            public void run() {
                super.run();

                String log = (String) getTag("log");
                mainController.serverController.updateLog(log);

            }
        };
        act.putTag("log",log);
        serverController.startThread(act);
    }

    /**
     * Uses this object as listener, so the result arrives in onConsumeResponse below.
     */
    public void consumePurchase(OrderData bl) {

        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(bl.token)
                        .build();

        Log.i(TAG, "consumePurchase:" + bl.token);

        billingClient.consumeAsync(consumeParams, this);
    }

    @Override
    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
        String debugMessage = billingResult.getDebugMessage();
        int responseCode = billingResult.getResponseCode();
        Log.e(TAG, "onConsumeResponse " + debugMessage + " code " + responseCode);

        if (responseCode ==  BillingClient.BillingResponseCode.OK) {
            if (purchaseToken == null) {
                mainController.hideProgressDialog();
            }
        }else if(responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED){

            mainController.hideProgressDialog();
        }else{

            mainController.hideProgressDialog();
        }
    }

    /**
     * Passes the order and the flag as the tags "orderData" and "needConsume" to an Act on the
     * server thread; the flag is read back under the second name.
     */
    public void checkPayment(OrderData bl, boolean isAcknowledged) {
        Act act = new Act() {
            @Override
            public void run() {
                super.run();


                OrderData bl = (OrderData) getTag("orderData");
                String orderId = bl.orderId;
                PaymentDesign design = bl.design;
                String token = bl.token;
                boolean isAcknowledged = (boolean) getTag("needConsume");

                // 실제 결제 토큰으로 결제를 진행해야함 결제 실패 토큰은 오류 코드가 들어온다.
                if (token != null
                        && token.length() > AppSetting.paymentTokenMin
                        && orderId.contains("GPA.")) {
                    // The bridge gets the order and the flag, and the dialog closes only after
                    // that call returns.
                    mainController.androidBridge.onPaymentSuccess(bl,isAcknowledged);
                    mainController.hideProgressDialog();

                } else {
                    serverController.updateLog("토큰 이상 결제 거부" + token);
                }
            }

        };

        act.putTag("orderData", bl);
        act.putTag("needConsume", isAcknowledged);
        serverController.startThread(act);

    }

    /**
     * Queries owned subscriptions, reports each one's state to the server, sets the bridge's
     * subscription flag from the result and may start onSuccessInitAct.
     */
    public void checkPurchaseAppCache(){
        Log.e(TAG, "checkPurchaseAppCache ");

        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build();

        billingClient.queryPurchasesAsync(queryPurchasesParams, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                boolean isPurchase = false;



                if(list.size() > 0){
                    Log.e(TAG, "list.size()  " + list.size());

                    // 한 번 정기권으로 확인되면 이후 구매에도 유지됨
                    boolean isSubItem = false;
                    for(int i = 0; i < list.size() ; i++){
                        Purchase bs = list.get(i);
                        if(activity.getPackageName().equals(bs.getPackageName())){
                            for(int s = 0 ; s < AppSetting.shopSubDesignList.size() ; s++ ){
                                // Only each purchase's first product id is compared with the
                                // shopSubDesignList ids.
                                if(AppSetting.shopSubDesignList.get(s).itemId.equals(bs.getProducts().get(0))){
                                    isSubItem = true;
                                }
                            }
                        }

                        // isPurchase is overwritten on every pass, so the flag follows the last
                        // purchase in the list; for example [PURCHASED, PENDING] ends as false.
                        if(isSubItem){
                            Log.e(TAG, "isPurchase");
                            int purchaseState = bs.getPurchaseState();
                            // Each matching purchase sends two server updates: this start marker,
                            // then its state label.
                            updateSubState(bs, "시작");
                            if (purchaseState == Purchase.PurchaseState.UNSPECIFIED_STATE) {
                                updateSubState(bs, "UNSPECIFIED_STATE");
                                isPurchase = false;
                            } else if (purchaseState == Purchase.PurchaseState.PURCHASED) {

                                updateSubState(bs, "PURCHASED");

                                isPurchase = true;
                            } else if (purchaseState == Purchase.PurchaseState.PENDING) {
                                Log.e(TAG, "PENDING");
                                updateSubState(bs, "PENDING");
                                isPurchase = false;
                            }
                        }else{
                            isPurchase = false;
                            updateSubState(bs, "정기구독 구입한게 없는 사람");
                            Log.e(TAG, "정기구독 구입한게 없는 사람");

                        }
                    }

                    if(isPurchase){
                        mainController.androidBridge.setSubPurchase(true);
                    }else{
                        mainController.androidBridge.setSubPurchase(false);
                    }

                }else{
                    // Without a purchase, updateSubState sends only the label.
                    updateSubState(null, "앱스토어에서 정기구독 구입한게 없는 사람");
                    Log.e(TAG, "앱스토어에서 정기구독 구입한게 없는 사람");
                    mainController.androidBridge.setSubPurchase(false);
                }

                // Runs after every subscription check while isStart is false, including the checks
                // started after an acknowledgement.
                if(isStart == false) {
                    mainController.serverController.startThread(onSuccessInitAct);
                }

            }
        });
    }



    /**
     * The server overload depends on whether the "bsVO" tag exists; a null purchase is never
     * stored, so only the label is sent. A NetworkError is caught and printed inside the Act.
     */
    public void updateSubState(Purchase bs, String etc){

        Act act = new Act() {
            @Override
            public void run() {
                super.run();


                String etc = (String) getTag("etc");
                try {
                    if(containsKey("bsVO")){
                        Purchase bs = (Purchase) getTag("bsVO");
                        serverController.updateSubState(bs, etc);
                    }else{
                        serverController.updateSubState(etc);
                    }


                } catch (NetworkError networkError) {
                    networkError.printStackTrace();
                }

            }
        };

        if(bs != null) act.putTag("bsVO", bs);
        act.putTag("etc", etc);
        serverController.startThread(act);

    }


    /**
     * Leaves the map null, so init must run again before purchase or any detail query.
     */
    public void destroy(){
        failData = null;
        productDetailsMap = null;
    }
}
