/*
 * Drives Google sign-in through Firebase and, once a user email is known, hands off to billing and
 * a server version check before the web content loads. init wires the login button and the policy
 * link. login launches the Google chooser, and the activity must forward its result to
 * onActivityResult. firebaseAuthWithGoogle trades the ID token for a Firebase session and calls
 * startGame with the account email. startGame stores that email in shared AppSetting statics,
 * starts billing, and queues a callback that runs checkVersion and, if it passes,
 * mainController.loadWeb.
 */
package zennodex.atv.tower.login;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import zennodex.atv.exception.NetworkError;
import zennodex.atv.tower.Act;
import zennodex.atv.tower.AppSetting;
import zennodex.atv.tower.FileHandler;
import zennodex.atv.tower.MainActivity;
import zennodex.atv.tower.MainController;
import zennodex.atv.tower.R;
import zennodex.atv.tower.server.ServerController;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;

public class AccountHandler{
    public static String TAG = "GoogleAccountHandler";
    /**
     * Request code passed to startActivityForResult in login and matched in onActivityResult to
     * pick out the sign-in result.
     */
    public static final int RC_SIGN_IN = 9001;

    public MainController mainController;
    GoogleSignInClient mGoogleSignInClient;
    private FirebaseAuth mAuth;
    public SignInButton loginBtn;
    public RelativeLayout containerLogin;
    public TextView tvLoginPolicy;
    public String gmail;
    public String mail;
    /**
     * Set once a Firebase sign-in succeeds so later completion callbacks are ignored; cleared on a
     * failed sign-in and in destroy.
     */
    boolean bCheckId;

    public ServerController serverController;
    public FileHandler fileHandler;
    public Context context;
    public MainActivity activity;
    public AppSetting appSetting;

    public AccountHandler(MainController mainController){
        this.mainController = mainController;
    }

    /**
     * Must run after mainController has its appSetting, serverController, activity and
     * fileHandler, since they are copied here. It also expects both login views in the activity
     * layout, or findViewById returns null and the calls below throw.
     */
    public void init(){
        appSetting = mainController.appSetting;
        setMail(null);
        bCheckId = false;
        serverController = mainController.serverController;
        context = mainController.activity;
        fileHandler = mainController.fileHandler;

        activity = mainController.activity;
        containerLogin = activity.findViewById(R.id.container_google_login);
        tvLoginPolicy = containerLogin.findViewById(R.id.tv_login_policy);
        // UI changes go through post so they run on the view's UI thread queue.
        tvLoginPolicy.post(new Runnable() {
            public void run() {
                tvLoginPolicy.setText(R.string.login_policy);
            }
        });
        tvLoginPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the policy URL from appSetting in whatever app handles ACTION_VIEW.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appSetting.policyUrl));
                activity.startActivity(intent);
            }
        });
        loginBtn = activity.findViewById(R.id.sign_in_button);
        loginBtn.post(new Runnable() {
            public void run() {
                loginBtn.setSize(SignInButton.SIZE_WIDE);
                loginBtn.setColorScheme(SignInButton.COLOR_DARK);
            }
        });

        mAuth = FirebaseAuth.getInstance();

        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    /**
     * Shows the progress dialog and hides the button before launching the chooser so a second
     * sign-in cannot be started; both are undone in onActivityResult or firebaseAuthWithGoogle.
     */
    public void login(){
        mainController.showProgressDialog(R.string.str_progress_loading);

        loginBtn.post(new Runnable() {
            public void run() {
                loginBtn.setVisibility(View.GONE);
            }
        });

        // requestIdToken is needed because firebaseAuthWithGoogle builds its Firebase credential
        // from the account's ID token; the client is rebuilt on every login call.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(appSetting.webClientId)
                .requestEmail()
                .build();

        mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        activity.startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * Only signs out of Firebase; the Google client and the stored mail are left as they are.
     */
    public void logout(){
        FirebaseAuth auth = FirebaseAuth.getInstance();
        auth.signOut();
    }

    /**
     * Other request codes are ignored. A failed sign-in restores the button and closes the
     * progress dialog so the user can retry.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // Google Sign In was successful, authenticate with Firebase
                GoogleSignInAccount account = task.getResult(ApiException.class);
                firebaseAuthWithGoogle(account);
            } catch (ApiException e) {
                // Google Sign In failed, update UI appropriately
                Log.w(TAG, "Google sign in failed", e);

                String err = Log.getStackTraceString(e);
                // The failure is matched by searching the stack trace text for "12500"; only then
                // is the update-Google-service toast shown, while every failure restores the
                // button.
                if(err.contains("12500")){
                    mainController.showToast(R.string.login_update_google_service);
                }

                loginBtn.post(new Runnable() {
                    public void run() {
                        loginBtn.setVisibility(View.VISIBLE);
                    }
                });
                mainController.hideProgressDialog();

            }
        }
    }

    /**
     * Exchanges the Google ID token for a Firebase credential; the listener is registered with the
     * activity so it is tied to that activity's lifecycle.
     */
    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        Log.d(TAG, "firebaseAuthWithGoogle:" + acct.getId());
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(activity, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        // Once one sign-in has succeeded, any later completion is dropped.
                        if (bCheckId) return;

                        if (task.isSuccessful()) {
                            // Sign in success, update UI with the signed-in user's information
                            bCheckId = true;
                            Log.d(TAG, "signInWithCredential:success");
                            FirebaseUser user = mAuth.getCurrentUser();
                            // The Firebase user's email, not the Google account object, becomes
                            // the id passed to startGame.
                            String mail = user.getEmail();
                            startGame(mail);
                            loginBtn.post(new Runnable() {
                                public void run() {
                                    loginBtn.setVisibility(View.GONE);
                                }
                            });
                        } else {
                            // If sign in fails, display a message to the user.
                            Log.w(TAG, "signInWithCredential:failure", task.getException());
                            Log.getStackTraceString(task.getException());
                            mainController.showToast("Authentication Failed.");

                            bCheckId = false;
                            loginBtn.post(new Runnable() {
                                public void run() {
                                    loginBtn.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                        mainController.hideProgressDialog();
                    }
                });
    }

    /**
     * The email is stored first because startGame() reads the mail field when it builds its
     * callback. AppSetting fields are static, so the email and the device details (model, device
     * name, OS release) become visible app-wide. Billing is initialised before the callback is
     * registered.
     */
    public void startGame(String val){
        setMail(val);

        AppSetting.STBID = mail;
        AppSetting.modelName = android.os.Build.MODEL;
        AppSetting.userName = android.os.Build.DEVICE;
        AppSetting.userAddr = android.os.Build.VERSION.RELEASE;

        AppSetting.packageName = activity.getPackageName();
        mainController.billingManager.init();
        startGame();
    }

    /**
     * Loads nothing itself: it registers a callback that billing runs after its initialisation
     * succeeds. The callback marks billing as started, then calls checkVersion with the mail
     * captured here as a tag, and loads the web content only when the check passes.
     */
    public void startGame(){

        Act success = new Act(){
            @Override
            public void run() {
                super.run();
                mainController.billingManager.isStart = true;
                String mail = (String)getTag("mail");
                if(checkVersion(mail)){
                    mainController.loadWeb();
                }
            }
        };
        success.putTag("mail", mail);

        mainController.billingManager.setOnSuccessInit(success);
    }

    /**
     * Blocks on a network call, so it must not run on the UI thread. Only an exact "needUpdate"
     * reply fails the check; a network error, a non-200 reply (null) or any other text lets the
     * app continue. For example, a reply of "ok" returns true, while "needUpdate" shows the update
     * dialog and returns false.
     */
    public boolean checkVersion(String mail){
        String validation = null;
        try{
            validation = serverController.requestVersionValidation(mail);
        }catch(NetworkError e){
        }

        boolean bValidation = true;
        if(validation != null && (validation.equals("needUpdate")) ){
            bValidation = false;
        }

        if(!bValidation){
            showVersionInvalid();
        }

        return bValidation;
    }

    /**
     * Picks the Korean or English update note from AppSetting. Tapping the dialog button opens the
     * store link, runs mainController.startFinish and then kills the process, so the app does not
     * continue past an outdated version.
     */
    public void showVersionInvalid(){
        String text;
        if(AppSetting.isKR()){
            text = AppSetting.updateNoteKR;
        }else{
            text = AppSetting.updateNoteEN;
        }

        mainController.showDialog(mainController.resources.getString(R.string.update_need_title), text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startUpdate();

                mainController.startFinish();
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
    }

    /**
     * Opens AppSetting.appLinkUri with ACTION_VIEW.
     */
    public void startUpdate(){
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppSetting.appLinkUri));
        activity.startActivity(intent);
    }

    public void setMail(String val){
        this.mail = val;
    }

    public String getMail(){
        return this.mail;
    }

    /**
     * Clears the sign-in guard so a later sign-in completion is handled again.
     */
    public void destroy(){
        bCheckId = false;
    }

}
