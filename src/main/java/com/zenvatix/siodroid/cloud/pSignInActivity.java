/*
 * Sign-in screen that first makes sure a one-time welcome screen has been shown, then presents a
 * two-page ViewPager: page 0 for login and page 1 for creating a user. The welcome flag and the
 * login state live in the SIOCLOUD shared preferences. onCreate reads the welcome flag, and
 * onActivityResult sets it once the welcome activity returns RESULT_OK. Pages change only through
 * the callbacks attached to each fragment in instantiateItem, because touch swiping is swallowed.
 * The activity finishes after a successful login, or after a user is created while already logged
 * in.
 */
package com.zenvatix.siodroid.cloud;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cSiodroidActivity;

public class pSignInActivity extends cSiodroidActivity {

    /**
     * The activity itself, kept as the Context for preference access.
     */
    private final Context mContext = this;
    private static final String TAG = "pSignInActivity";
    /**
     * Constant switch for log(); while it is true, every debug message is written.
     */
    private static final Boolean isDebugging = true;
    private void log(String msg) {
        if(isDebugging)Log.d(TAG, msg);
    }

    // UI references.
    private AutoCompleteTextView mEmailView;
    private EditText mPasswordView;
    private View mBottom;
    private View mCenter;
    private View mCenterPostLogin;

    private static final int REQUEST_READ_CONTACTS = 0;

    private static final String[] DUMMY_CREDENTIALS = new String[]{
            "user@mail.example", "YOUR_PASSWORD"
    };

    /**
     * Must match the cases in ScreenSlidePagerAdapter.getItem, because any other position gets a
     * null fragment.
     */
    int NUM_PAGES = 2;
    protected ViewPager mPager;
    private PagerAdapter mPagerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the welcome check, so the full-screen flag and status bar colour apply
        // whether or not the content view is set now.
        HideStatusBar();
        setStatusBarColor(R.color.colorLoginMail);
        // Without the welcome flag no content view is set yet; continueCreationSequence runs later
        // from onActivityResult.
        if(isWelcomed() != true){
            // A non-null savedInstanceState means the activity is being recreated, so the welcome
            // activity is not started a second time.
            if(savedInstanceState == null){
                Intent pWelcomeIntent = new Intent(this,pWelcomeActivity.class);
                startActivityForResult(pWelcomeIntent, CommonVariables.ACTIVITY_WELCOME);
            }
        }else{
            continueCreationSequence();
        }
    }

    /**
     * Sets the layout and builds the pager. It runs from onCreate or from onActivityResult,
     * depending on whether the welcome was already shown.
     */
    protected void continueCreationSequence(){
        setContentView(R.layout.cloud_activity_enroll);

        // Instantiate a ViewPager and a PagerAdapter.
        mPager = (ViewPager) findViewById(R.id.pagerMultipage);
        mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(mPagerAdapter);

        mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Refresh the options menu for the newly selected page.
                invalidateOptionsMenu();
            }
        });

        // Swiping is disabled; pages change only through the fragment callbacks.
        mPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                // Returning true consumes every touch event so the pager never scrolls by gesture;
                // setCurrentItem still changes pages.
                return true;
            }
        });
    }
    /**
     * Maps position 0 to the login fragment and position 1 to the new-user fragment.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {


        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public Fragment getItem(int position) {

            Fragment fragment = null;
            switch (position){
                case 0:
                    pSingInPageLoginActivity activity = pSingInPageLoginActivity.create(position);

                    fragment = activity;
                    break;
                case 1:
                    pSingInPageNewUserActivity SINUA = pSingInPageNewUserActivity.create(position);
                    fragment = SINUA;
                    break;
            }

            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            // The listeners are attached here, so fragments that FragmentStatePagerAdapter
            // restores from saved state without calling getItem get them too.
            if (item instanceof pSingInPageLoginActivity) {
                ((pSingInPageLoginActivity) item).setOnActionCallback(new pSingInPageLoginActivity.OnActionCallback() {
                    @Override
                    public void GotoCreateUserCallback() {
                        // The null check covers a callback that arrives before the pager exists.
                        if(mPager!=null)mPager.setCurrentItem(1);
                    }

                    @Override
                    public void UserLoggedSuccessCallback() {
                        // A successful login closes the sign-in screen.
                        finish();
                    }
                });
            } else if (item instanceof pSingInPageNewUserActivity) {
                    ((pSingInPageNewUserActivity) item).setOnActionCallback(new pSingInPageNewUserActivity.OnActionCallback() {
                        @Override
                        public void GotoLoginUserCallback() {
                            if(mPager!=null)mPager.setCurrentItem(0);
                        }

                        @Override
                        public void UserCreatetSucessfully() {
                            // After a user is created, a stored islogged flag closes the screen.
                            // Otherwise the user is sent back to the login page, or the screen
                            // closes if there is no pager.
                            if(isLogged()){
                                finish();
                            }else{
                                if(mPager!=null){
                                    mPager.setCurrentItem(0);
                                }else{
                                    finish();
                                }
                            }

                        }
                    });
            }
            return item;
        }

        @Override
        public int getCount() {
            return NUM_PAGES;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CommonVariables.ACTIVITY_WELCOME) {
            // Only RESULT_OK marks the welcome as shown and builds the pager. Any other result
            // closes this screen, and the welcome is shown again next launch.
            if (resultCode == RESULT_OK) {
                SharedPreferences sharedPref = mContext.getSharedPreferences("SIOCLOUD",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor ED = sharedPref.edit();
                ED.putBoolean("welcomeshowed", true);
                ED.commit();
                continueCreationSequence();
            } else {
                finish();
            }
        }
    }

    /**
     * Sets FULLSCREEN as the only system UI visibility flag, so any flags set earlier on the decor
     * view are cleared.
     */
    public void HideStatusBar(){
        final View v = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
        v.setSystemUiVisibility(uiOptions);

    }
    public void setStatusBarColor(@ColorRes int statusBarColor) {
        // Window.setStatusBarColor exists only from API 21, so older versions skip this.
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for the colour to be drawn.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int color = ContextCompat.getColor(this, statusBarColor);
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }

    /**
     * A missing key reads as false, so a fresh install shows the welcome screen.
     */
    protected boolean isWelcomed(){
        SharedPreferences sharedPref = mContext.getSharedPreferences("SIOCLOUD",
                Context.MODE_PRIVATE);
        return sharedPref.getBoolean("welcomeshowed", false);
    }
    /**
     * pCompanyAndStorePageSelectActivity writes false here after a failed selection; a missing key
     * also reads as false.
     */
    protected boolean isLogged(){
        SharedPreferences sharedPref = mContext.getSharedPreferences("SIOCLOUD",
                Context.MODE_PRIVATE);
        return sharedPref.getBoolean("islogged", false);
    }

    @Override
    public void onStart(){
        super.onStart();
    }

    @Override
    public void onStop(){

        super.onStop();

    }

}
