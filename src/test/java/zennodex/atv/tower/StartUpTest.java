/*
 * Tests of the app's start: loading the settings from define.json, the network error when the
 * server cannot be reached, sign-in and the web game's load, cancelled sign-in, the forced-update
 * dialog, the policy link, the cache clearing that define.json can ask for, and fetching server
 * images again after a bad download. Each drives MainActivity through the AppHarness steps and
 * checks views, dialogs, started intents and the requests GameServer received.
 */
package zennodex.atv.tower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.File;
import java.net.ServerSocket;

public class StartUpTest extends AppHarness {

    @Test
    public void launchLoadsSettingsAndAsksForSignIn() {
        launch();
        // At launch only the login container is shown; both popups stay hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.container_google_login).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.exit_popup).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.moregame).getVisibility());
        assertNotNull(awaitSignInRequest());
        // The web URL comes from define.json as served, so it points at this test's server.
        assertEquals(server.baseUrl() + "TOWERDEFENCE_ATV/web/index.html", controller.appSetting.webUrl);
        assertTrue(AppSetting.shopDesignMap.containsKey("tower_atv_gem_100"));
    }

    @Test
    public void serverDownShowsNetworkErrorWhoseOkCloses() throws Exception {
        int closedPort;
        // Binding port 0 and closing the socket at once gives a port that nothing listens on, so
        // the settings request fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("tower.defineUrl", "http://127.0.0.1:" + closedPort + "/define.json");
        launch();
        AlertDialog dialog = awaitDialog(R.string.str_network_error_title);
        // OK on the network error dialog closes the app.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void signInLoadsTheWebGame() {
        startGame("player@example.com");
        // The bridge is registered on the web view under the name AndroidBridge, which is how the
        // page finds it.
        assertNotNull(shadowOf(controller.webView).getJavascriptInterface("AndroidBridge"));
        assertEquals(View.VISIBLE, controller.webView.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.container_logo).getVisibility());
        // The signed-in account is kept in the static STBID.
        assertEquals("player@example.com", AppSetting.STBID);
    }

    @Test
    public void cancelledSignInShowsTheButtonWhichAsksAgain() {
        launch();
        // Cancelling shows the sign-in button in place of loading the game.
        answerSignIn(awaitSignInRequest(), null);
        View button = activity.findViewById(R.id.sign_in_button);
        waitFor(() -> button.getVisibility() == View.VISIBLE);
        button.performClick();
        assertNotNull(awaitSignInRequest());
        // The game page has not been loaded after a cancelled sign-in.
        assertNotEquals(controller.appSetting.webUrl, lastUrl());
    }

    @Test
    public void needUpdateShowsDialogWhoseOkOpensTheAppLink() {
        // With this answer to the app check, sign-in leads to the update dialog instead of the
        // game.
        server.answer("TOWERDEFENCE_ATV/CHECK_APP_VALIDATE.php", "needUpdate");
        launch();
        answerSignIn(awaitSignInRequest(), "player@example.com");
        AlertDialog dialog = awaitDialog(R.string.update_need_title);
        // The message shown is the English update note.
        assertEquals(AppSetting.updateNoteEN, shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        // OK opens the app link and finishes the activity.
        assertEquals(AppSetting.appLinkUri, opened.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void policyTextOpensThePolicyUrl() {
        launch();
        awaitSignInRequest();
        activity.findViewById(R.id.tv_login_policy).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The policy text opens the policy URL from the settings with ACTION_VIEW.
        assertEquals(controller.appSetting.policyUrl, opened.getDataString());
    }

    @Test
    public void deleteCacheClearsSavedDataBeforeThePageLoads() throws Exception {
        // bDeleteCache set to true in define.json makes launch clear stored data.
        changeDefines("\"bDeleteCache\": false", "\"bDeleteCache\": true");
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "old.tmp");
        assertTrue(cached.createNewFile());
        launch();
        // The cache folder is cleared during launch itself, before sign-in is asked for.
        assertFalse(cached.exists());
        Intent request = awaitSignInRequest();
        controller.androidBridge.saveLocalData("progress", "level 3");
        assertEquals("level 3", controller.androidBridge.loadLocalData("progress"));
        answerSignIn(request, "player@example.com");
        waitFor(() -> controller.appSetting.webUrl.equals(lastUrl()));
        // Local data saved before the page loads is gone once the page has loaded.
        assertNull(controller.androidBridge.loadLocalData("progress"));
    }

    @Test
    public void serverImageThatDoesNotDecodeIsFetchedAgain() {
        launch();
        awaitSignInRequest();
        // The image list names one image, whose file answer below is text, not image data.
        server.answer("TOWERDEFENCE_ATV/img/get_image_info.php", "[{\"ID\":\"7\",\"FILE_KOR\":\"a.png\",\"FILE_ENG\":\"a.png\"}]");
        server.answer("TOWERDEFENCE_ATV/img/7/a.png", "not an image");
        // as on a device, data that is no image decodes to no bitmap
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        controller.imageRequester.context = activity;
        // Loading twice shows whether the failed image was kept.
        controller.imageRequester.loadImage("module", "img/");
        controller.imageRequester.loadImage("module", "img/");
        // Two downloads prove an image that does not decode is not kept, so the next load fetches
        // it again.
        assertEquals(2, server.received().stream().filter(request -> request.contains("img/7/a.png")).count());
    }
}
