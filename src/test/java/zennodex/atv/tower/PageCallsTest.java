/*
 * Tests of what the web page can do through AndroidBridge once the game is started: local data,
 * device values, server calls, sounds and music, remote keys turned into Main.key_down calls, the
 * exit and more-games popups, and pause, resume and finish. Calls to the page are observed as the
 * javascript: URL the web view last loaded, so a test that expects nothing to reach the page
 * checks that the last URL is still the game's web URL.
 */
package zennodex.atv.tower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import zennodex.atv.tower.sound.SoundController;

import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** The page's calls through the bridge, and what the page receives. */
public class PageCallsTest extends AppHarness {

    /**
     * Presses a remote key. Robolectric's WebView never takes focus, so where no view of the
     * window has it, the key goes to the web view first, as on the TV, and then to the activity.
     */
    private void press(int keyCode) {
        // Each press sends a down event and then an up event, and the looper is run once both are
        // sent.
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            KeyEvent event = new KeyEvent(action, keyCode);
            // When a view such as a popup button has focus, the activity routes the key to it;
            // otherwise the web view sees the key first and the activity gets it only if the web
            // view did not consume it.
            if (activity.getCurrentFocus() != null || !controller.webView.dispatchKeyEvent(event)) {
                activity.dispatchKeyEvent(event);
            }
        }
        idle();
    }

    @Test
    public void pageDataCalls() {
        startGame("player@example.com");
        AndroidBridge bridge = controller.androidBridge;
        bridge.saveLocalData("progress", "{\"level\":3}");
        assertEquals("{\"level\":3}", bridge.loadLocalData("progress"));
        // A key never saved gives null rather than an empty string.
        assertNull(bridge.loadLocalData("never-saved"));
        assertEquals("en", bridge.getLang());
        assertEquals("US", bridge.getCountry());
        assertEquals(1280, bridge.getDeviceWidth());
        assertEquals(720, bridge.getDeviceHeight());
        // The STB id the page sees is the account name given at sign-in.
        assertEquals("player@example.com", bridge.getSTBId());
        assertEquals(Build.MODEL, bridge.getSTBModel());
        assertEquals(Build.DEVICE, bridge.getSTBName());
        assertEquals(Build.VERSION.RELEASE, bridge.getSTBAddr());
        assertEquals("zennodex.atv.tower", bridge.getPackageName());
    }

    @Test
    public void pageServerCalls() {
        startGame("player@example.com");
        AndroidBridge bridge = controller.androidBridge;
        // These are the server data's answers passed through unchanged.
        assertEquals("T00", bridge.getMonthPayLimit("host1"));
        assertEquals("T00", bridge.requestPaymentPass("1234"));
        assertTrue(server.received().stream().anyMatch(request ->
                request.contains("checkPurchasePw&stb_id=player@example.com&purchase_passwd=1234")));
        server.stop();
        // Once the server is stopped the request fails, and the bridge returns its own code in
        // place of the server's answer.
        assertEquals("T99", bridge.getMonthPayLimit("host1"));
    }

    @Test
    public void soundAndMusic() {
        startGame("player@example.com");
        AndroidBridge bridge = controller.androidBridge;
        SoundController sounds = controller.soundController;
        // Robolectric's SoundPool shadow keeps played sounds in a private list; reading it by
        // reflection gives the live list, so later plays show up in it.
        List<?> played = ReflectionHelpers.getField(shadowOf(sounds.soundPool), "playedSounds");
        bridge.playSound("effect.wav");
        assertTrue(sounds.soundCache.containsKey("effect.wav"));
        // a sound sounds once its load completes, which Robolectric never reports by itself
        assertTrue(played.isEmpty());
        // The id the cache keeps is passed as the loaded sample and status 0 as success, which
        // makes the waiting sound play.
        sounds.soundListener.onLoadComplete(sounds.soundPool, sounds.soundCache.get("effect.wav"), 0);
        assertEquals(1, played.size());
        bridge.playSound("missing.wav");
        // A file that cannot be loaded is not cached, so a later call for the same name tries
        // again.
        assertFalse(sounds.soundCache.containsKey("missing.wav"));

        bridge.playBgm("music.wav");
        idle();
        assertTrue(controller.bgmController.player.isPlaying());
        bridge.stopBgm();
        assertFalse(controller.bgmController.player.isPlaying());
        bridge.playBgm("music.wav");
        // Pausing the activity stops the music, and resuming starts it again once the looper has
        // run.
        activityController.pause();
        assertFalse(controller.bgmController.player.isPlaying());
        activityController.resume();
        idle();
        assertTrue(controller.bgmController.player.isPlaying());
    }

    @Test
    public void remoteKeysReachThePageThroughTheKeyMaps() {
        startGame("player@example.com");
        press(KeyEvent.KEYCODE_DPAD_UP);
        // Keys start out blocked after the game loads, so nothing reaches the page until the page
        // calls setKeyBlock(false).
        assertEquals(controller.appSetting.webUrl, lastUrl());

        controller.androidBridge.setKeyBlock(false);
        press(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals("javascript:Main.key_down(38)", lastUrl());
        // the model's own key map from define.json: its RED is PROG_RED, which the page knows as 403
        press(KeyEvent.KEYCODE_PROG_RED);
        assertEquals("javascript:Main.key_down(403)", lastUrl());
    }

    @Test
    public void keyMappingRules() {
        startGame("player@example.com");
        controller.androidBridge.setKeyBlock(false);
        press(KeyEvent.KEYCODE_BUTTON_B);
        // BUTTON_B maps to 8 and Q to 45 under the key map in force before versionName is changed.
        assertEquals("javascript:Main.key_down(8)", lastUrl());
        press(KeyEvent.KEYCODE_Q);
        assertEquals("javascript:Main.key_down(45)", lastUrl());

        // versionName is a static field, and a new value changes the mapping at the very next
        // press.
        AppSetting.versionName = "2.1.15-test";
        press(KeyEvent.KEYCODE_Q);
        assertEquals("javascript:Main.key_down(403)", lastUrl());
        press(KeyEvent.KEYCODE_DEL);
        assertEquals("javascript:Main.key_down(8)", lastUrl());
    }

    @Test
    public void defaultKeyMapTellsStarFromDelete() throws Exception {
        // Robolectric reports Build.MODEL as "robolectric"; renaming that entry in define.json
        // means no model-specific key map matches, so the default map applies.
        changeDefines("\"robolectric\"", "\"another model\"");
        startGame("player@example.com");
        controller.androidBridge.setKeyBlock(false);
        press(KeyEvent.KEYCODE_STAR);
        // Under the default map STAR and DEL reach the page as two different codes.
        assertEquals("javascript:Main.key_down(106)", lastUrl());
        press(KeyEvent.KEYCODE_DEL);
        assertEquals("javascript:Main.key_down(67)", lastUrl());
    }

    @Test
    public void blockedKeysAndTheExitPopupKeepKeysFromThePage() {
        startGame("player@example.com");
        controller.androidBridge.setKeyBlock(false);
        // SEARCH is kept from the page, and the user is told by one toast.
        press(KeyEvent.KEYCODE_SEARCH);
        assertEquals(controller.appSetting.webUrl, lastUrl());
        assertEquals(1, ShadowToast.shownToastCount());

        controller.androidBridge.exitPopUpVisible();
        idle();
        // While the exit popup is shown, the arrow keys go to the popup and not to the page.
        press(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(controller.appSetting.webUrl, lastUrl());
    }

    @Test
    public void exitPopupShowsHidesAndCloses() {
        startGame("player@example.com");
        LayoutManager layout = controller.layoutManager;
        controller.androidBridge.setKeyBlock(false);
        controller.androidBridge.exitPopUpVisible();
        idle();
        assertEquals(View.VISIBLE, layout.exitPop.getVisibility());
        assertTrue(layout.btnMoreGame.isFocused());
        assertEquals(View.VISIBLE, layout.btnMoreGameF.getVisibility());
        // Size and position must come out as laid out for this screen.
        assertEquals(161, layout.btnMoreGame.getLayoutParams().width);
        assertEquals(570f, layout.btnMoreGame.getX(), 0.01f);

        // BACK only hides the exit popup; the activity keeps running.
        press(KeyEvent.KEYCODE_BACK);
        assertEquals(View.GONE, layout.exitPop.getVisibility());
        assertFalse(activity.isFinishing());

        controller.androidBridge.exitPopUpVisible();
        idle();
        // Cancel hides the popup the same way BACK does, while OK below finishes the activity.
        layout.btnCancel.performClick();
        assertEquals(View.GONE, layout.exitPop.getVisibility());

        controller.androidBridge.exitPopUpVisible();
        idle();
        layout.btnOk.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void moreGamesPopupOpensAnAppOrCloses() {
        startGame("player@example.com");
        LayoutManager layout = controller.layoutManager;
        controller.androidBridge.exitPopUpVisible();
        idle();
        layout.btnMoreGame.performClick();
        assertEquals(View.VISIBLE, layout.moreGamePop.getVisibility());
        assertEquals(View.GONE, layout.exitPop.getVisibility());
        assertTrue(layout.btnApp1.isFocused());
        assertEquals(View.VISIBLE, layout.btnApp1F.getVisibility());
        assertEquals(View.VISIBLE, layout.btnApp2.getVisibility());
        // The app images load off the main thread, so the test waits rather than idling once.
        waitFor(() -> layout.btnApp1.getDrawable() != null && layout.btnApp2.getDrawable() != null);

        layout.btnClose.performClick();
        assertEquals(View.GONE, layout.moreGamePop.getVisibility());

        controller.androidBridge.exitPopUpVisible();
        idle();
        layout.btnMoreGame.performClick();
        layout.btnApp2.performClick();
        // Choosing an app opens its link and finishes the game.
        assertEquals(AppSetting.moreGameAppUrl2, shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backToggleBetweenThePopups() {
        startGame("player@example.com");
        LayoutManager layout = controller.layoutManager;
        controller.androidBridge.setKeyBlock(false);
        controller.androidBridge.exitPopUpVisible();
        idle();
        layout.btnMoreGame.performClick();
        // BACK in the more-games popup goes back to the exit popup, with focus returned to the
        // more-games button.
        press(KeyEvent.KEYCODE_BACK);
        assertEquals(View.GONE, layout.moreGamePop.getVisibility());
        assertEquals(View.VISIBLE, layout.exitPop.getVisibility());
        assertTrue(layout.btnMoreGame.isFocused());
    }

    @Test
    public void popupsAreSizedBeforeTheSettingsLoad() throws Exception {
        // With the server gone before launch the settings never arrive, yet the exit popup still
        // gets a usable fixed size.
        server.stop();
        launch();
        controller.androidBridge.exitPopUpVisible();
        idle();
        assertEquals(600, controller.layoutManager.exitPopBg.getLayoutParams().width);
        assertEquals(390, controller.layoutManager.exitPopBg.getLayoutParams().height);
    }

    @Test
    public void pauseAndResumeReachThePage() {
        startGame("player@example.com");
        activityController.pause();
        idle();
        // Activity pause and resume reach the page as calls to Main.pause and Main.resume.
        assertEquals("javascript:Main.pause()", lastUrl());
        activityController.resume();
        idle();
        assertEquals("javascript:Main.resume()", lastUrl());
        assertFalse(activity.isFinishing());

        // For a model listed in pauseExitModels, pausing finishes the activity in place of telling
        // the page.
        AppSetting.pauseExitModels.add(Build.MODEL);
        activityController.pause();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pageFinishReleasesEverythingAndCloses() {
        startGame("player@example.com");
        WebView webView = controller.webView;
        controller.androidBridge.playBgm("music.wav");
        idle();
        controller.androidBridge.finish();
        idle();
        // Finish blanks the web view, drops the music player and product details, finishes the
        // activity and kills the process, which Robolectric only records.
        assertEquals("about:blank", shadowOf(webView).getLastLoadedUrl());
        assertNull(controller.bgmController.player);
        assertNull(controller.billingManager.productDetailsMap);
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
