/*
 * Central hub that builds every subsystem, passing itself to each so they can reach one another
 * through its public fields, then starts them in order. Startup ends with a background task that
 * loads settings and logs in; a NetworkError from either raises a network dialog that closes the
 * app. UI work from any thread goes through a Handler created on the thread that builds the
 * controller, which is the main thread in onCreate. The static progress dialog and deviceInfo are
 * shared across instances, and bNetworkPop keeps a second network dialog from opening while one is
 * up.
 */
package zennodex.atv.tower;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import zennodex.atv.exception.NetworkError;
import zennodex.atv.tower.billing.BillingManager;
import zennodex.atv.tower.login.AccountHandler;
import zennodex.atv.tower.server.ServerController;
import zennodex.atv.tower.sound.BgmController;
import zennodex.atv.tower.sound.SoundController;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

public class MainController {

    public static String TAG = "MainController";

    public MainActivity activity;
    public Resources resources;

    public Handler handler;

    public AppSetting appSetting;
    public AndroidBridge androidBridge;
    public FileHandler fileHandler;
    public SoundController soundController;
    public BgmController bgmController;
    public ServerController serverController;
    public AccountHandler accountHandler;
    public BillingManager billingManager;
    public LayoutManager layoutManager;
    public ImageRequester imageRequester;

    public MyWebView webView;
    public RelativeLayout container;
    public ArrayList<ImageInfo> imageList;
    public static DeviceInfo deviceInfo;

    /**
     * Static, so it can outlive the activity that created it; showProgressDialog rebuilds it when
     * its context is not the current activity.
     */
    public static MyProgressDialog mProgressDialog;

    public String btfPackageName = "com.skb.btv.framework";
    /**
     * True while a network error dialog is up; it is reset by pressing OK on a non-fatal one or by
     * startFinish.
     */
    public boolean bNetworkPop = false;

    /**
     * Must run after the activity's layout is inflated, since the web view and logo container are
     * looked up by id at the end.
     */
    public MainController(MainActivity activity) {
        this.activity = activity;
        // Handler() binds to the current thread's Looper; because the activity calls this from
        // onCreate, posted runnables run on the main thread.
        this.handler = new Handler();

        resources = activity.getResources();

        appSetting = new AppSetting(this);
        androidBridge = new AndroidBridge(this);
        fileHandler = new FileHandler(activity);
        soundController = new SoundController(this);
        bgmController = new BgmController(this);
        serverController = new ServerController(this);
        accountHandler = new AccountHandler(this);
        billingManager = new BillingManager(this);
        layoutManager = new LayoutManager(this);
        imageRequester = new ImageRequester(this);

        webView = activity.findViewById(R.id.web_view);
        container = activity.findViewById(R.id.container_logo);
    }

    /**
     * Subsystems start in this order, with startGame last, so settings loading and login begin
     * only after every part, web view and bridge included, has been initialised. The progress
     * dialog is created first so later steps can show it.
     */
    public void init() {
        createProgressBar();

        setLocale();

        deviceInfo = new DeviceInfo();

        soundController.init();
        bgmController.init();
        serverController.init();
        webView.init(this);

        androidBridge.init();
        // Empties the app cache directory on every start.
        deleteCache(activity);

        accountHandler.init();

        layoutManager.init();

        startGame();
    }

    public void createProgressBar() {
        mProgressDialog = new MyProgressDialog(activity);
        mProgressDialog.setMessage(resources.getString(R.string.str_progress_loading));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
    }

    public void showProgressDialog() {
        showProgressDialog(R.string.str_progress_loading);
    }

    /**
     * The string is resolved on the calling thread and handed to the runnable as a tag; the dialog
     * itself is touched only on the handler's thread.
     */
    public void showProgressDialog(int resid) {
        String text = resources.getString(resid);
        MyRunnable runnable = new MyRunnable() {
            @Override
            public void run() {
                String text = (String)getTag("text");
                // The static dialog may belong to an earlier activity instance; in that case it is
                // hidden and rebuilt against the current activity before showing.
                if (mProgressDialog.context != activity) {
                    mProgressDialog.hide();
                    mProgressDialog = null;
                    createProgressBar();
                }
               mProgressDialog.setMessage(text);
               mProgressDialog.show();
            }
        };
        runnable.putTag("text", text);

        handler.post(runnable);
    }

    public void hideProgressDialog() {
        // hide keeps the dialog object for the next show; the null check covers a call after
        // startFinish has cleared it.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mProgressDialog != null) {
                    mProgressDialog.hide();
                }
            }
        });
    }

    public void showToast(String s) {
        Toast toast = Toast.makeText(activity, s, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public void showToast(int resid) {
        Toast toast = Toast.makeText(activity, resid, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Returns the id stored in tempId.dat, creating one when the file gives null or empty. A new
     * id is TEST: plus a first digit from 1 to 9 and nine digits from 0 to 9, e.g.
     * TEST:4071935288, 15 characters in all. Saving it makes later calls return the same value.
     */
    public String getTempId() {
        String id = fileHandler.loadValue("tempId.dat");

        if (id == null || id.isEmpty()) {
            for (int i = 0; i < 10; i++) {
                if (i == 0) id = "TEST:" + (getRandom(1, 9));
                else id += getRandom(0, 9);
            }

            fileHandler.saveValue("tempId.dat", id);
        }

        return id;
    }

    /**
     * Stores the configuration locale in the static AppSetting.locale, which getLang and
     * getCountry read; init calls this early.
     */
    public void setLocale() {
        Configuration config = activity.getResources().getConfiguration();
        AppSetting.locale = config.locale;
    }

    public String getLang() {
        return AppSetting.locale.getLanguage();
    }

    public String getCountry() {
        return AppSetting.locale.getCountry();
    }

    /**
     * Both bounds are inclusive: nextInt(max - min + 1) yields 0 to max - min, then min is added,
     * so getRandom(1, 9) gives 1 to 9.
     */
    public static int getRandom(int min, int max) {
        Random rand = new Random();
        return rand.nextInt((max - min) + 1) + min;
    }

    /**
     * Treats any package the package manager can describe as installed; NameNotFoundException
     * means it is absent.
     */
    public boolean isPackageExisted(String targetPackage) {
        PackageManager pm = activity.getPackageManager();

        try {
            pm.getPackageInfo(targetPackage, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }

        return true;
    }

    /**
     * Any exception during deletion is printed and swallowed, so startup continues.
     */
    public static void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteDir(dir);
            Log.e("deleteCache", "deleteCache");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes depth first because File.delete fails on a non-empty directory. The first child that
     * cannot be deleted stops the walk and returns false, leaving the rest in place. Null, or a
     * path that is neither file nor directory, also gives false.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if(dir!= null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }

    public void onResume() {
        if (bgmController != null) {
            bgmController.playBGM();
        }

        if (webView != null) {
            webView.onResumeWeb();
        }
    }

    /**
     * Stops music and pauses the web view. On models listed in AppSetting.pauseExitModels, it then
     * tears everything down and kills the process instead of staying paused.
     */
    protected void onPause() {
        if (bgmController != null) {
            bgmController.stopBGM();
        }
        if (webView != null) {
            webView.onPauseWeb();
        }

        if (checkPauseExit()) {
            startFinish();
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * Exact, case-sensitive match of AppSetting.modelName against each listed model; a null list
     * means no model exits on pause.
     */
    public boolean checkPauseExit() {
        if (AppSetting.pauseExitModels == null) return false;

        boolean contains = false;
        for (int i = 0; i < AppSetting.pauseExitModels.size(); i++) {
            String model = AppSetting.pauseExitModels.get(i);

            if (model.equals(AppSetting.modelName)) {
                contains = true;
                break;
            }
        }

        return contains;
    }

    public void startGame() {
        GameStarter gameStarter = new GameStarter();
        gameStarter.execute();
    }

    /**
     * doInBackground runs off the main thread, so the blocking settings load and login do not
     * stall the UI. A NetworkError from loadSetting skips login. Either failure shows the network
     * dialog with isFinish true, whose OK button closes the app; the dialog is posted to the
     * handler, so it is built on the main thread.
     */
    class GameStarter extends AsyncTask<Void, Void, Void> {
        //로딩 설정
        @Override
        protected Void doInBackground(Void... params) {
            try {
                loadSetting();
                accountHandler.login();
            } catch (NetworkError e) {
                showNetworkError(true);
            }

            return null;
        }
    }

    public void loadSetting() throws NetworkError {
        appSetting.init();
    }

    /**
     * Reads the advertising id from Google Play services; this call blocks and throws
     * IllegalStateException on the main thread. Each of the four failure types is turned into
     * NetworkError, so callers handle one exception.
     */
    public String getAdID() throws NetworkError {
        String adId = "";
        try {
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(activity.getApplicationContext());
            adId = adInfo.getId();
            Log.i(TAG, "adid : " + adId);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            throw new NetworkError();
        } catch (GooglePlayServicesRepairableException e) {
            // Encountered a recoverable error connecting to Google Play services.
            e.printStackTrace();
            throw new NetworkError();
        } catch (IOException e) {
            // Unrecoverable error connecting to Google Play services.
            e.printStackTrace();
            throw new NetworkError();
        } catch (GooglePlayServicesNotAvailableException e) {
            // Google Play services is not available entirely.
            e.printStackTrace();
            throw new NetworkError();
        }

        return adId;
    }

    public void loadWeb() {
        // Posted because WebView methods must be called on the thread that owns the view.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // When settings ask for it, the app data directory is wiped, except lib, before
                // the page loads.
                if (appSetting.bDeleteCache) {
                    MyApplication.getInstance().clearApplicationData();
                }
                Log.e(TAG, "loadWeb");
                // Registered before loadUrl so scripts on the first page can already reach the
                // bridge under the name AndroidBridge.
                webView.addJavascriptInterface(androidBridge, "AndroidBridge");
                webView.loadUrl(appSetting.webUrl);
                webView.setWebViewClient(new WebViewClient() {
                    // 최초 끝났다고 한번만 처리
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        webView.setWebViewClient(null);

                        // Swaps the logo container for the web view and moves focus to the page,
                        // so remote key events reach it.
                        webView.setVisibility(View.VISIBLE);
                        container.setVisibility(View.GONE);
                        container.clearFocus();
                        webView.requestFocus();
                    }

                    @Override
                    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    }
                });
            }
        });
    }

    public void showDialog(int title, int body, DialogInterface.OnClickListener okAct) {
        showDialog(resources.getString(title), resources.getString(body), okAct);
    }

    /**
     * Does nothing when there is no activity or it is finishing. Values travel as tags to the
     * runnable, which builds the themed dialog on the handler thread; with cancelable false, only
     * the OK button closes it.
     */
    public void showDialog(String title, String body, DialogInterface.OnClickListener okAct) {
        Log.e(TAG, "showDialog " + title + " " + body);

        if (activity == null || activity.isFinishing()) {
            Log.e(TAG, "activity " + activity);
            return;
        }

        MyRunnable runnable = new MyRunnable() {
            @Override
            public void run() {
                super.run();
                Log.e(TAG, "runnable ");

                String title = (String)getTag("title");
                String msg = (String)getTag("msg");
                DialogInterface.OnClickListener okAct = (DialogInterface.OnClickListener)getTag("okAct");

                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(
                        new ContextThemeWrapper(activity, R.style.myDialog));

                alertBuilder.setTitle(title);
                alertBuilder.setMessage(msg);

                alertBuilder.setPositiveButton(R.string.str_pop_ok, okAct);

                alertBuilder.setCancelable(false);
                alertBuilder.show();
            }
        };

        runnable.putTag("title", title);
        runnable.putTag("msg", body);
        runnable.putTag("okAct", okAct);

        handler.post(runnable);
    }

    /**
     * Ignored while another network dialog is showing. With isFinish true, OK finishes the app
     * through androidBridge and the flag stays set. With false, OK only clears the flag so the
     * next error can show a dialog.
     */
    public void showNetworkError(boolean isFinish) {
        Log.e(TAG, "network init bNetworkPop " + bNetworkPop);
        if (bNetworkPop) {
            return;
        }

        bNetworkPop = true;

        MyDialogListener okAct = new MyDialogListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                boolean bFinish = (boolean)getTag("isFinish");
                if (bFinish) {
                    androidBridge.finish();
                } else {
                    bNetworkPop = false;
                }
            }
        };
        okAct.putTag("isFinish", isFinish);

        showDialog(R.string.str_network_error_title, R.string.str_network_error_body, okAct);
    }

    /**
     * On key down, EXIT, DPAD_CENTER, BUTTON_START and BUTTON_SELECT are consumed. BACK closes the
     * exit or more-game popup through layoutManager.onBack when either is visible, but still
     * returns false, as do other keys.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == appSetting.keyMap.EXIT || keyCode == KeyEvent.KEYCODE_DPAD_CENTER ||
                    keyCode == KeyEvent.KEYCODE_BUTTON_START || keyCode == KeyEvent.KEYCODE_BUTTON_SELECT) {
                return true;
            } else if (keyCode == appSetting.keyMap.BACK) {
                if (layoutManager.exitPop.getVisibility() == View.VISIBLE ||
                        layoutManager.moreGamePop.getVisibility() == View.VISIBLE) {
                    layoutManager.onBack();
                }
            }
        }

        return false;
    }

    /**
     * Tears down in order. It blanks the page and drops the web view reference, so later onResume
     * and onPause calls skip it. It then releases music, sound and billing, dismisses and clears
     * the static progress dialog, resets the network flag and finishes the activity.
     */
    public void startFinish() {
        Log.e(TAG, "finish");

        if (webView != null) {
            webView.loadUrl("about:blank");
            webView = null;
        }

        if (bgmController != null) {
            bgmController.destroy();
        }
        if (soundController != null) {
            soundController.destroy();
        }

        if (billingManager != null) {
            billingManager.destroy();
        }

        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = null;
        bNetworkPop = false;

        activity.finish();
    }
}
