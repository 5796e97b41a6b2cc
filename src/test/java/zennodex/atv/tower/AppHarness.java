/*
 * Base for the Robolectric tests. Before each test it starts a GameServer on a free port, points
 * tower.defineUrl at its define.json and resets the static and billing state that would otherwise
 * carry over from an earlier test. The tests then call launch, awaitSignInRequest and answerSignIn
 * in that order, or startGame for all of them plus finishPage. Work on other threads is awaited
 * with waitFor, which alternates short sleeps with runs of the paused main looper.
 */
package zennodex.atv.tower;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.android.billingclient.api.BillingClient;

import gameserver.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

/**
 * Starts the game server stand-in for each test, points the settings address at it, and drives
 * MainActivity as its host does: launch, the sign-in answer and the page's finish.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
    protected GameServer server;
    protected ActivityController<MainActivity> activityController;
    protected MainActivity activity;
    /**
     * Set only by launch, so tests that touch controller, activity or the bridge must launch or
     * startGame first.
     */
    protected MainController controller;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and baseUrl reports the port actually bound, so
        // tests never clash on a fixed one.
        server = new GameServer(0, Paths.get("stubs/server/data"));
        // Set before launch because the app is expected to read it as it starts; a test may
        // override it between startServer and launch, as the network-error test does.
        System.setProperty("tower.defineUrl", server.baseUrl() + "TOWERDEFENCE_ATV/Android/define.json");
        // as in a new process
        AppSetting.modelName = null;
        AppSetting.scaleX = 0;
        AppSetting.scaleY = 0;
        // Charging off makes purchase flows end unpaid unless a test turns it on first; the owned
        // list is emptied so an earlier test's purchases are not seen at start.
        BillingClient.setChargingForTest(false);
        BillingClient.clearOwnedForTest();
        // Every media source reports a 1000 ms length and no preparation delay, so background
        // music can start as soon as the looper runs.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Serves define.json with one text in it changed. */
    protected void changeDefines(String from, String to) throws Exception {
        String path = "TOWERDEFENCE_ATV/Android/define.json";
        String defines = new String(Files.readAllBytes(Paths.get("stubs/server/data", path)), StandardCharsets.UTF_8);
        // Fails loudly when the text is absent, so a changed define.json cannot make a test pass
        // without its change taking effect.
        if (!defines.contains(from)) fail("define.json has no " + from);
        // The replacement is held in the server's answers map, and the server is made anew for
        // each test, so later tests get the file unchanged.
        server.answer(path, defines.replace(from, to));
    }

    protected void launch() {
        // a TV has no touch screen, so its windows are never in touch mode
        new Instrumentation().setInTouchMode(false);
        // setup takes the activity through create, start and resume, so sign-in and the settings
        // request have begun by the time it returns.
        activityController = Robolectric.buildActivity(MainActivity.class).setup();
        activity = activityController.get();
        controller = activity.mainController;
    }

    /** Waits for the app to ask for sign-in and gives the request. */
    protected Intent awaitSignInRequest() {
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        // The peek above only waits; this get removes the request, so a later call waits for a
        // fresh one, such as the one a sign-in button click sends.
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    protected void answerSignIn(Intent request, String account) {
        // A null account stands for the user cancelling, sent as RESULT_CANCELED with no data.
        if (account == null) {
            shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
        } else {
            shadowOf(activity).receiveResult(request, Activity.RESULT_OK,
                    new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, account));
        }
    }

    /** Launches, signs in and waits for the web game's page to load and finish. */
    protected void startGame(String account) {
        launch();
        answerSignIn(awaitSignInRequest(), account);
        // The page counts as loaded once the web view's last URL equals the web URL read from the
        // settings.
        waitFor(() -> controller.appSetting.webUrl.equals(lastUrl()));
        finishPage();
    }

    /** Tells the web view that its page finished, which Robolectric's WebView never does itself. */
    protected void finishPage() {
        WebView webView = controller.webView;
        // The client the app registered is called by hand, with the URL the app last loaded.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, lastUrl());
        idle();
    }

    /** Waits for an alert with this title among the dialogs shown. */
    protected AlertDialog awaitDialog(int title) {
        // A one-element array holds the result because the lambda can only capture effectively
        // final locals.
        AlertDialog[] found = new AlertDialog[1];
        waitFor(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                // Titles are compared as strings; if several shown alerts match, the last one in
                // the list is returned.
                if (dialog instanceof AlertDialog && activity.getString(title)
                        .equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) {
                    found[0] = (AlertDialog) dialog;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    protected String lastUrl() {
        return shadowOf(controller.webView).getLastLoadedUrl();
    }

    /** Runs what the main looper has due, and the next frame's layout. */
    protected static void idle() {
        // The main looper is paused, so this moves its clock 20 ms ahead and runs every task due
        // by then, including ones posted with short delays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Runs the main looper until the condition holds, while the app's threads work. */
    protected static void waitFor(BooleanSupplier condition) {
        // Wall-clock limit of 10 s. Each round sleeps 5 ms so background threads such as HTTP
        // requests can progress, then advances the looper 20 ms; 100 rounds thus cover 2 s of
        // looper time, letting delayed posts fall due as well.
        long end = System.currentTimeMillis() + 10000;
        idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            idle();
        }
    }
}
