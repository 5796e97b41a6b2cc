/*
 * Runs the app's start once and reports what it showed, for use from the command line rather than
 * as a check. The test's single method launches, answers or cancels sign-in from the account
 * property, waits for one of the three ways a start ends, finishes the page when it loaded, then
 * prints dialogs, toasts, loaded URLs and view states and saves a drawing of the window. Native
 * graphics mode is needed so that drawing the window gives real pixels.
 */
package zennodex.atv.tower;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The app's start, with Robolectric as its host on a 1280x720 TV screen:
 * mvn -q test -Dtest=TowerLauncher -Daccount=player@example.com
 * It starts the game server stand-in, launches MainActivity, answers the sign-in request with the
 * account given (or cancels it when none is given), tells the web view that its page finished,
 * prints what the app showed and writes the screen to target/tower-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TowerLauncher extends AppHarness {

    @Test
    public void start() throws Exception {
        // An empty or missing account property cancels sign-in.
        String account = System.getProperty("account", "");
        System.out.println("game server stand-in at " + server.baseUrl());
        launch();
        answerSignIn(awaitSignInRequest(), account.isEmpty() ? null : account);
        // Keeps the URLs in the order first seen, each once, however many rounds of waitFor see
        // it.
        Set<String> urls = new LinkedHashSet<>();
        View signIn = activity.findViewById(R.id.sign_in_button);
        // The start ends with the page loaded, the sign-in button shown after a cancel, or an
        // alert; a MyProgressDialog does not count as an alert here.
        waitFor(() -> {
            if (lastUrl() != null) urls.add(lastUrl());
            return controller.appSetting.webUrl.equals(lastUrl()) || signIn.getVisibility() == View.VISIBLE
                    || ShadowDialog.getLatestDialog() instanceof AlertDialog
                    && !(ShadowDialog.getLatestDialog() instanceof MyProgressDialog);
        });
        // The page is finished only when it was loaded; after a cancel or an error there is
        // nothing to finish.
        if (controller.appSetting.webUrl.equals(lastUrl())) finishPage();

        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // The same exclusion as in the wait, so only real alerts are printed.
            if (dialog instanceof AlertDialog && !(dialog instanceof MyProgressDialog)) {
                System.out.println("dialog: " + shadowOf((AlertDialog) dialog).getTitle() + " - "
                        + shadowOf((AlertDialog) dialog).getMessage());
            }
        }
        System.out.println("toasts shown: " + ShadowToast.shownToastCount()
                + (ShadowToast.shownToastCount() > 0 ? ", the last: " + ShadowToast.getTextOfLatestToast() : ""));
        for (String url : urls) System.out.println("web view loaded: " + url);
        System.out.println("logo container visible: " + (controller.container.getVisibility() == View.VISIBLE));
        System.out.println("web view visible: " + (controller.webView.getVisibility() == View.VISIBLE));

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so the whole window is drawn into it.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/tower-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen written to target/tower-screen.png");
    }
}
