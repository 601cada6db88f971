/*
 * Hosts a two-page, non-swipeable pager for choosing or creating a company, placed behind a
 * one-time welcome screen. onCreate hides the status bar and sets its colour, then either starts
 * the welcome activity for a result or builds the pager at once. onActivityResult stores the
 * welcome flag and builds the pager when the welcome returns RESULT_OK, and otherwise finishes.
 * The pager adapter creates the selection page and the new-company page and attaches their
 * callbacks as it instantiates them, so the pages switch between each other or end the activity
 * through those callbacks.
 */
package com.zenvatix.siodroid.cloud;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

public class pCompanyAndStoreActivity extends cSiodroidActivity {

    private static final String TAG = "pCompanyAndStoreActivity";
    /**
     * While true, log forwards every message to Log.d under TAG.
     */
    private static final Boolean isDebugging = true;

    private static final int REQUEST_READ_CONTACTS = 0;

    /**
     * Captured at construction and always this activity; onActivityResult uses it to open the
     * preferences file.
     */
    private final Context mContext = this;

    private void log(String text){
        if(isDebugging)
            Log.d(TAG,text);
    }

    // UI references.
    private AutoCompleteTextView mEmailView;
    private EditText mPasswordView;
    private View mCenter;
    private View mBottom;
    private View mCenterPostLogin;

    protected ViewPager mPager;
    private PagerAdapter mPagerAdapter;

    /**
     * Must match the cases in getItem, which handles only positions 0 and 1, so a larger count
     * would make getItem return null for the extra pages.
     */
    int NUM_PAGES = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        HideStatusBar();
        setStatusBarColor(R.color.colorLoginMail);

        // When the welcome flag is unset, no layout is built here; continueCreationSequence waits
        // until the welcome activity returns.
        if(!CommonFunctions.isWelcomed(this)){
            // Skipped on recreation, for example after a rotation while the welcome is open, so a
            // second welcome is not stacked; the pending result is still delivered to
            // onActivityResult.
            if(savedInstanceState == null){
                Intent pWelcomeIntent = new Intent( this, pWelcomeActivity.class);
                startActivityForResult(pWelcomeIntent, CommonVariables.ACTIVITY_WELCOME);
            }
        }
        else{
            continueCreationSequence();
        }
    }

    /**
     * Builds the layout and pager. It is called from onCreate when the welcome was already shown,
     * or from onActivityResult after the welcome returns RESULT_OK.
     */
    protected void continueCreationSequence() {
        setContentView(R.layout.cloud_activity_company);

        mPager = (ViewPager)findViewById(R.id.pagerMultipage);
        mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(mPagerAdapter);

        mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){
            @Override
            public void onPageSelected(int position) {
                // Lets the options menu be rebuilt for the newly selected page.
                invalidateOptionsMenu();
            }
        });

        // Swiping is disabled; pages change only through the callbacks.
        mPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
             }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any other result of the welcome closes this screen; other request codes are ignored.
        if ((requestCode == CommonVariables.ACTIVITY_WELCOME) && (resultCode == RESULT_OK)){
            // commit writes the flag synchronously before the pager is built, so isWelcomed is
            // already true if the activity is recreated or launched again.
            SharedPreferences sharedPref = mContext.getSharedPreferences("SIOCLOUD", Context.MODE_PRIVATE);
            SharedPreferences.Editor ED = sharedPref.edit();
            ED.putBoolean("welcomeshowed", true);
            ED.commit();
            continueCreationSequence();
        } else if (requestCode == CommonVariables.ACTIVITY_WELCOME) {
            finish();
        }
    }

    public void HideStatusBar(){

        View decorView = getWindow().getDecorView();
        // Hides the status bar through the decor view's system UI flags.
        int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);
    }
    public void setStatusBarColor(@ColorRes int statusBarColor){
        // Window.setStatusBarColor exists only from Lollipop (API 21); on older versions the
        // colour argument has no effect.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            int color = ContextCompat.getColor(this, statusBarColor);

            Window window = this.getWindow();

            // The window must draw the system bar backgrounds itself, or setStatusBarColor shows
            // no change.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            window.setStatusBarColor(color);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Page fragments are created on demand; FragmentStatePagerAdapter saves and destroys the pages
     * that leave its retained range.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public android.support.v4.app.Fragment getItem(int position) {
            Fragment fragment = null;
            // Position 0 is the company selection page and 1 the new-company page; any other
            // position returns null.
            switch (position) {
                case 0: {
                    fragment = pCompanyAndStorePageSelectActivity.create(position);
                    break;
                }

                case 1: {
                    fragment = pCompanyAndStorePageNewCompanyActivity.create(position);
                    break;
                }

            }
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            // The callbacks are attached here, so fragments that FragmentStatePagerAdapter
            // restores from saved state without calling getItem get them too.
            if (item instanceof pCompanyAndStorePageSelectActivity) {
                    ((pCompanyAndStorePageSelectActivity) item).setOnActionCallback(new pCompanyAndStorePageSelectActivity.OnActionCallback() {
                        @Override
                        public void GotoCreateCompanyCallback() {
                            if(mPager != null){
                                // Moves to the new-company page in code, since the touch listener
                                // blocks swiping.
                                mPager.setCurrentItem(1);
                            }
                        }
                        @Override
                        public void CompanySelectedSuccessCallback(){
                            // A selected company ends this activity and returns to whatever
                            // started it.
                            finish();
                        }
                    });
            } else if (item instanceof pCompanyAndStorePageNewCompanyActivity) {
                    ((pCompanyAndStorePageNewCompanyActivity) item).setOnActionCallback(new pCompanyAndStorePageNewCompanyActivity.OnActionCallback() {
                        @Override
                        public void CompanyCreatedSuccessCallback(){}
                        @Override
                        public void CompanyNotCreatedCallback(){
                            // Returns to the selection page; finish is reached only if the pager
                            // has not been built.
                            if(mPager != null) {
                                mPager.setCurrentItem(0);
                            }
                            else{
                                finish();
                            }
                        }
                    });
            }
            return item;
        }

        @Override
        public int getCount() {
            return(NUM_PAGES);
        }
    }

}
