/*
 * Builds and drives the exit popup and the more-games popup, placing each button from fixed design
 * coordinates multiplied by AppSetting's scale factors. init wires the buttons once the exit
 * layout is posted; after that, onBack and exitPopUpVisible switch between the popups, while the
 * click and focus listeners open the more-games URLs, finish the app or move focus. Each button
 * has a separate highlight view that is shown only while that button has focus. focusOffAll,
 * onBack and the popup toggles all read views found by init, and every action goes through the
 * mainController passed to the constructor.
 */
package zennodex.atv.tower;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;

public class LayoutManager {

    public MainController mainController;

    public MainActivity activity;

    /**
     * Both popups are looked up by id in init; onBack, the toggles and the listeners switch them
     * between VISIBLE and GONE.
     */
    public RelativeLayout exitPop;
    public RelativeLayout moreGamePop;
    public ImageView btnOk, btnCancel, btnMoreGame;
    public ImageView btnApp1, btnApp2;
    /**
     * The views ending in F are focus highlights drawn over their buttons; focusOffAll hides them
     * all and the focus listener then shows just one.
     */
    public ImageView btnOkF, btnCancelF, btnMoreGameF;
    public ImageView btnApp1F, btnApp2F, btnClose, btnCloseF;

    public ImageView exitPopBg;

    /**
     * Captured from mainController at construction, so it stays null if mainController.appSetting
     * was not yet set, and init then keeps the second app tile hidden.
     */
    public AppSetting appSetting;

    final float fGapX = 18.0f;
    final float fGapY = 14.0f;

    final float fGapMoreGame = 19.0f;


    public LayoutManager(MainController mainController)
    {
        this.mainController = mainController;

        appSetting = mainController.appSetting;


    }

    /**
     * Looks up the popup views and wires their listeners. It needs mainController.activity set
     * and the layout inflated. The work is posted to exitPop, so the button fields stay null
     * until that runnable runs. focusOffAll, exitPopUpVisible and onBack depend on it having run.
     */
    public void init()
    {

        activity = mainController.activity;

        exitPop = activity.findViewById(R.id.exit_popup);
        moreGamePop = activity.findViewById(R.id.moregame);

        exitPop.post(new Runnable() {
            @Override
            public void run() {

                // Cancel hides both popups without moving focus, whereas Close also hands focus
                // back to the web view. OK finishes the app; each app tile first opens its URL and
                // then finishes.
                View.OnClickListener onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        switch (v.getId())
                        {
                            case R.id.exit_popup_cancel_btn:

                                moreGamePop.setVisibility(View.GONE);
                                exitPop.setVisibility(View.GONE);

                                break;

                            case R.id.exit_popup_moregame_btn:

                                moreGamePop.setVisibility(View.VISIBLE);
                                exitPop.setVisibility(View.GONE);

                                // Moving focus to the first app tile fires the focus listener,
                                // which lights that tile's highlight.
                                btnApp1.requestFocus();

                                break;

                            case R.id.exit_popup_ok_btn:

                                mainController.startFinish();

                                break;

                            case R.id.moregame_app1:
                            {
                                LayoutManager.this.startApp1();
                                mainController.startFinish();
                                break;

                            }

                            case R.id.moregame_app2:
                            {
                                LayoutManager.this.startApp2();

                                mainController.startFinish();
                                break;
                            }


                            case R.id.moregame_close_btn:

                                exitPop.setVisibility(View.GONE);
                                moreGamePop.setVisibility(View.GONE);
                                mainController.webView.requestFocus();

                                break;
                        }
                    }
                };



                View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {

                        // Focus loss is ignored; the newly focused button's event does the
                        // clearing, so at most one highlight is visible after each focus change.
                        if(!hasFocus)
                        {
                            return;
                        }

                        LayoutManager.this.focusOffAll();

                        switch (v.getId())
                        {
                            case R.id.exit_popup_cancel_btn:

                                btnCancelF.setVisibility(View.VISIBLE);

                                break;

                            case R.id.exit_popup_moregame_btn:

                                btnMoreGameF.setVisibility(View.VISIBLE);

                                break;

                            case R.id.exit_popup_ok_btn:

                                btnOkF.setVisibility(View.VISIBLE);

                                break;

                            case R.id.moregame_app1:

                                btnApp1F.setVisibility(View.VISIBLE);

                                break;

                            case R.id.moregame_app2:

                                btnApp2F.setVisibility(View.VISIBLE);

                                break;

                            case R.id.moregame_close_btn:

                                btnCloseF.setVisibility(View.VISIBLE);

                                break;



                            default:
                                break;


                        }

                    }
                };

                String url = AppSetting.serverUrl + "Image/exit_moregame_atv_app";
                String url1 = "";
                String url2 = "";

                

                // When isKR() is true the plain name is loaded, otherwise the _en variant; for
                // example moreGameApp1 of 3 with isKR() false gives serverUrl +
                // Image/exit_moregame_atv_app3_en.png.
                if(AppSetting.isKR())
                {
                    url1 = url + AppSetting.moreGameApp1 + ".png";
                    url2 = url + AppSetting.moreGameApp2 + ".png";

                }
                else {
                    url1 = url + AppSetting.moreGameApp1 + "_en.png";
                    url2 = url + AppSetting.moreGameApp2 + "_en.png";
                }

                // The second app tile stays GONE unless appSetting is non-null and
                // moreGameAppVisible is set to anything other than GONE; a null value counts as
                // hidden.
                int appVisible = View.GONE;

                if(appSetting != null)
                {
                    if(AppSetting.moreGameAppVisible != null)
                    {
                        if(!AppSetting.moreGameAppVisible.equals("GONE"))
                        {
                            appVisible = View.VISIBLE;
                        }
                    }
                }


                exitPopBg = activity.findViewById(R.id.exit_popup_bg);
                // Coordinates and sizes here are unscaled design units; setAttribute multiplies
                // them by AppSetting.scaleX and scaleY.
                setAttribute(exitPopBg, 350, 165, 600, 390);






                // exit_popup
                btnCancel = exitPop.findViewById(R.id.exit_popup_cancel_btn);
                setAttribute(btnCancel, 424, 425, 121, 88);

                btnMoreGame = exitPop.findViewById(R.id.exit_popup_moregame_btn);
                setAttribute(btnMoreGame, 570, 425, 161, 88);

                btnOk = exitPop.findViewById(R.id.exit_popup_ok_btn);
                setAttribute(btnOk, 756, 425, 121, 88);

                btnCancelF = exitPop.findViewById(R.id.exit_popup_cancel_btn_f);
                // Each exit highlight sits 18 units left and 14 above its button and is 36 wider
                // and 29 taller, e.g. cancel at 424,425 sized 121x88 gives 406,411 sized 157x117.
                setAttribute(btnCancelF, 406, 411, 157, 117);

                btnMoreGameF = exitPop.findViewById(R.id.exit_popup_moregame_btn_f);
                setAttribute(btnMoreGameF, 552, 411, 197, 117);

                btnOkF = exitPop.findViewById(R.id.exit_popup_ok_btn_f);
                setAttribute(btnOkF, 738, 411, 157, 117);






                // moregame
                btnApp1 = moreGamePop.findViewById(R.id.moregame_app1);
                // Glide loads the tile image from the server and falls back to the bundled
                // drawable when the URL fails to load.
                Glide.with(mainController.accountHandler.context)
                        .load(url1).error(R.drawable.exit_moregame_atv_app1).into(btnApp1);
                setAttribute(btnApp1, 309, 62, 662, 254);

                btnApp2 = moreGamePop.findViewById(R.id.moregame_app2);
                Glide.with(mainController.accountHandler.context)
                        .load(url2).error(R.drawable.exit_moregame_atv_app2).into(btnApp2);
                setAttribute(btnApp2, 309, 331, 662, 254);
                // Only the second tile's visibility depends on appVisible; the first tile is left
                // as inflated.
                btnApp2.setVisibility(appVisible);

                btnClose = moreGamePop.findViewById(R.id.moregame_close_btn);
                setAttribute(btnClose, 580, 601, 121, 88);

                btnApp1F = moreGamePop.findViewById(R.id.moregame_app1_f);
                // App-tile highlights extend 19 units on every side, e.g. 309,62 sized 662x254
                // becomes 290,43 sized 700x292.
                setAttribute(btnApp1F, 290, 43, 700, 292);

                btnApp2F = moreGamePop.findViewById(R.id.moregame_app2_f);
                setAttribute(btnApp2F, 290, 312, 700, 292);

                btnCloseF = moreGamePop.findViewById(R.id.moregame_close_btn_f);
                setAttribute(btnCloseF, 562, 587, 157, 117);





                // setOnClickListener
                btnCancel.setOnClickListener(onClickListener);
                // Both listeners go on all six buttons; the highlight views get neither.
                btnMoreGame.setOnClickListener(onClickListener);
                btnOk.setOnClickListener(onClickListener);

                btnApp1.setOnClickListener(onClickListener);
                btnApp2.setOnClickListener(onClickListener);
                btnClose.setOnClickListener(onClickListener);

                // setOnFocusChangeListener
                btnCancel.setOnFocusChangeListener(focusChangeListener);
                btnMoreGame.setOnFocusChangeListener(focusChangeListener);
                btnOk.setOnFocusChangeListener(focusChangeListener);

                btnApp1.setOnFocusChangeListener(focusChangeListener);
                btnApp2.setOnFocusChangeListener(focusChangeListener);
                btnClose.setOnFocusChangeListener(focusChangeListener);
            }
        });
    }

    /**
     * Resets the three exit buttons' backgrounds to their normal drawables and hides all six
     * highlight views, leaving the caller to show the one for the focused button.
     */
    public void focusOffAll()
    {
        btnCancel.setBackground(ContextCompat.getDrawable(activity, R.drawable.exit_nobt));
        btnMoreGame.setBackground(ContextCompat.getDrawable(activity, R.drawable.exit_moregamebt));
        btnOk.setBackground(ContextCompat.getDrawable(activity, R.drawable.exit_yesbt));

        btnCancelF.setVisibility(View.GONE);
        btnMoreGameF.setVisibility(View.GONE);
        btnOkF.setVisibility(View.GONE);

        btnApp1F.setVisibility(View.GONE);
        btnApp2F.setVisibility(View.GONE);
        btnCloseF.setVisibility(View.GONE);
    }

    /**
     * Sizes the view, then places it; positions are scaled but not rounded, e.g. x 424 at scaleX
     * 1.5 becomes 636.0.
     */
    public void setAttribute(View v, float x, float y, int w, int h)
    {
        setSize(v, w, h);

        v.setX(x * AppSetting.scaleX);
        v.setY(y * AppSetting.scaleY);
    }

    public void setSize(View v, int w, int h)
    {
        ViewGroup.LayoutParams params = v.getLayoutParams();

        // Width and height are truncated by the int cast, e.g. 121 at scaleX 1.5 gives 181 rather
        // than 182; the view must already carry layout params from inflation.
        params.width = (int)(w * AppSetting.scaleX);
        params.height = (int)(h * AppSetting.scaleY);

        v.setLayoutParams(params);
    }

    public void exitPopUpVisible()
    {
        // The show-and-focus runs later on mainController.handler, not before this method returns,
        // with MyRunnable's own run called first; focusing More Games then lights its highlight
        // through the focus listener.
        MyRunnable runnable = new MyRunnable()
        {
            @Override
            public void run() {
                super.run();

                exitPop.setVisibility(View.VISIBLE);
                btnMoreGame.requestFocus();
            }
        };

        mainController.handler.post(runnable);
    }

    /**
     * Hides only the exit popup, on the calling thread; the more-games popup keeps its state.
     */
    public void exitPopUpInvisible()
    {
        exitPop.setVisibility(View.GONE);
    }

    /**
     * Opens AppSetting.moreGameAppUrl1 with ACTION_VIEW; if no activity handles the URI,
     * startActivity throws ActivityNotFoundException to the click listener, which then never
     * reaches startFinish.
     */
    public void startApp1()
    {
        Intent launchIntent = new Intent();
        launchIntent.setAction(Intent.ACTION_VIEW);
        launchIntent.setData(Uri.parse(AppSetting.moreGameAppUrl1));

        activity.startActivity(launchIntent);
    }

    /**
     * Same as startApp1, but with moreGameAppUrl2.
     */
    public void startApp2()
    {
        Intent launchIntent = new Intent();
        launchIntent.setAction(Intent.ACTION_VIEW);
        launchIntent.setData(Uri.parse(AppSetting.moreGameAppUrl2));

        activity.startActivity(launchIntent);
    }

    /**
     * Back works as a toggle: with the exit popup open it closes both popups and returns focus to
     * the web view; otherwise, including when only the more-games popup is shown, it closes that
     * popup and reopens the exit popup with More Games focused.
     */
    public void onBack() {

        if(exitPop.getVisibility() == View.VISIBLE)
        {
            exitPop.setVisibility(View.GONE);
            moreGamePop.setVisibility(View.GONE);
            mainController.webView.requestFocus();

        }
        else {
            moreGamePop.setVisibility(View.GONE);
            exitPop.setVisibility(View.VISIBLE);
            btnMoreGame.requestFocus();
        }
    }
}
