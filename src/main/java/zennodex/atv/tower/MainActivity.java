/*
 * Hosts the app's single screen and hands nearly all work to a MainController. onCreate runs in a
 * fixed order. It inflates the layout, copies the package version into AppSetting, builds the
 * controller, stores the display size and scale factors, and only then initialises the controller.
 * Lifecycle, activity-result and key callbacks are forwarded to the controller. parseKeyCode turns
 * Android key codes into values from appSetting.keyMap.
 */
package zennodex.atv.tower;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;

import zennodex.atv.tower.login.AccountHandler;

public class MainActivity extends Activity {

    public static String TAG = "Activity";
    /**
     * Self reference set in onCreate; setVersion reaches the package manager through it, so it
     * must be assigned before setVersion runs.
     */
    MainActivity activity;
    public MainController mainController;
    public Handler handler;

    /**
     * Display size in pixels as reported by Display.getSize, filled in by setDeviceSize.
     */
    public int deviceWidth;
    public int deviceHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before the MainController constructor runs, because that
        // constructor looks up the web view and logo container by id.
        setContentView(R.layout.activity_main);

        activity = this;
        setVersion();
        mainController = new MainController(this);

        // Runs before init, so AppSetting.scaleX and scaleY already hold this display's values
        // when the controller starts up.
        setDeviceSize();

        mainController.init();
    }

    public void showToast(String s) {
        // Guards calls that arrive before onCreate has built the controller.
        if (mainController != null) {
            mainController.showToast(s);
        }
    }

    public void showToast(int resid) {
        if (mainController != null) {
            mainController.showToast(resid);
        }
    }

    /**
     * Each scale factor is the real size on that axis divided by AppSetting's virtual size for the
     * same axis.
     */
    public void setDeviceSize() {
        Display display = getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        deviceWidth = point.x;
        deviceHeight = point.y;
        AppSetting.scaleX = deviceWidth / AppSetting.virtualWidth;
        AppSetting.scaleY = deviceHeight / AppSetting.virtualHeight;
    }

    // 액티비티 상태 관련 오버라이드..
    @Override
    protected void onResume() {
        super.onResume();
        Log.e(TAG, "onResume");

        // Forwards so the controller can restart background music and resume the web view.
        if (mainController != null)
            mainController.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e(TAG, "onPause");

        // On models listed in AppSetting.pauseExitModels, the controller's onPause ends the
        // process, so this call may not return.
        if (mainController != null)
            mainController.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy");
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.e("onActivityResult", "requestCode" + requestCode);
        // 팝업으로부터의 액티비티 result 처리
        if (requestCode == AccountHandler.RC_SIGN_IN) {
            if (mainController != null && mainController.accountHandler != null) {
                mainController.accountHandler.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While AndroidBridge.bKeyBlock is set, every key press is reported as consumed and never
        // reaches the controller.
        if (AndroidBridge.bKeyBlock)
            return true;

        return mainController.onKeyDown(keyCode, event);
    }

    /**
     * Copies this package's versionName, and its versionCode turned into a string, from the
     * package manager into the static AppSetting fields.
     */
    public void setVersion() {
        PackageInfo info = null;

        try {
            info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("Define", e.getMessage());
        }

        AppSetting.versionName = info.versionName;
        AppSetting.versionCode = info.versionCode + "";
    }

    /**
     * Maps a raw key code to an appSetting.keyMap value; without a controller or its settings, the
     * code comes back unchanged.
     */
    public int parseKeyCode(int keyCode, Boolean longPress) {
        int key;

        if (mainController != null && mainController.appSetting != null) {
            // Test mode adds keyboard and gamepad shortcuts: Q, W, E and R give the four colour
            // keys, and DEL and BUTTON_X give BACK. For example, KEYCODE_Q becomes keyMap.RED
            // here, while outside test mode it passes through as KEYCODE_Q.
            if (AppSetting.isTest()) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BUTTON_A:
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_ENTER:
                        key = mainController.appSetting.keyMap.OK;
                        break;
                    case KeyEvent.KEYCODE_Q:
                        key = mainController.appSetting.keyMap.RED;
                        break;
                    case KeyEvent.KEYCODE_W:
                        key = mainController.appSetting.keyMap.GREEN;
                        break;
                    case KeyEvent.KEYCODE_E:
                        key = mainController.appSetting.keyMap.YELLOW;
                        break;
                    case KeyEvent.KEYCODE_R:
                        key = mainController.appSetting.keyMap.BLUE;
                        break;
                    case KeyEvent.KEYCODE_DPAD_UP:
                        key = mainController.appSetting.keyMap.UP;
                        break;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        key = mainController.appSetting.keyMap.DOWN;
                        break;
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        key = mainController.appSetting.keyMap.LEFT;
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        key = mainController.appSetting.keyMap.RIGHT;
                        break;
                    case KeyEvent.KEYCODE_BUTTON_X:
                    case KeyEvent.KEYCODE_DEL:
                        key = mainController.appSetting.keyMap.BACK;
                        break;
                    default:
                        key = keyCode;
                        break;
                }
            } else {
                // Outside test mode only ENTER is translated; every other code passes through
                // unless the next switch matches it.
                key = keyCode;
                if (keyCode == KeyEvent.KEYCODE_ENTER)
                    key = mainController.appSetting.keyMap.OK;
            }

            // Runs in both modes after the first mapping and overrides it for the codes listed.
            // MENU, BUTTON_B and BUTTON_SELECT yield BACK, and BUTTON_Y plus BUTTON_1 to BUTTON_9
            // give NUM_00 to NUM_09. Codes not listed keep the value chosen above.
            switch (keyCode) {
                case KeyEvent.KEYCODE_MENU:
                case KeyEvent.KEYCODE_BUTTON_B:
                case KeyEvent.KEYCODE_BUTTON_SELECT:
                    key = mainController.appSetting.keyMap.BACK;
                    break;

                case KeyEvent.KEYCODE_BUTTON_A:
                case KeyEvent.KEYCODE_BUTTON_START:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    key = mainController.appSetting.keyMap.OK;
                    break;

                case KeyEvent.KEYCODE_DPAD_UP:
                    key = mainController.appSetting.keyMap.UP;
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    key = mainController.appSetting.keyMap.DOWN;
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    key = mainController.appSetting.keyMap.LEFT;
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    key = mainController.appSetting.keyMap.RIGHT;
                    break;

                case KeyEvent.KEYCODE_BUTTON_Y:
                    key = mainController.appSetting.keyMap.NUM_00;
                    break;

                case KeyEvent.KEYCODE_BUTTON_1:
                    key = mainController.appSetting.keyMap.NUM_01;
                    break;
                case KeyEvent.KEYCODE_BUTTON_2:
                    key = mainController.appSetting.keyMap.NUM_02;
                    break;
                case KeyEvent.KEYCODE_BUTTON_3:
                    key = mainController.appSetting.keyMap.NUM_03;
                    break;
                case KeyEvent.KEYCODE_BUTTON_4:
                    key = mainController.appSetting.keyMap.NUM_04;
                    break;
                case KeyEvent.KEYCODE_BUTTON_5:
                    key = mainController.appSetting.keyMap.NUM_05;
                    break;
                case KeyEvent.KEYCODE_BUTTON_6:
                    key = mainController.appSetting.keyMap.NUM_06;
                    break;
                case KeyEvent.KEYCODE_BUTTON_7:
                    key = mainController.appSetting.keyMap.NUM_07;
                    break;
                case KeyEvent.KEYCODE_BUTTON_8:
                    key = mainController.appSetting.keyMap.NUM_08;
                    break;
                case KeyEvent.KEYCODE_BUTTON_9:
                    key = mainController.appSetting.keyMap.NUM_09;
                    break;
            }
        } else {
            key = keyCode;
        }

        return key;
    }
}
