/*
 * Plays XML view animations from resources on a given view: an explode effect, a scale-in that
 * shows the view and a scale-out that hides it. Each call loads a fresh Animation, resets it,
 * cancels whatever the view is running and starts the new one. Only the scale pair changes
 * visibility, through listener callbacks, and the explode effect leaves visibility untouched.
 */
package com.zenvatix.siodroid.components;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.zenvatix.siodroid.R;

public class cAnimations {

    public static void RunAnimation_xplode(Context mContext, final View convertview) {
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.xplode);
        animation.reset();
        // Clearing first cancels any animation the view is still running before the new one
        // starts.
        convertview.clearAnimation();
        convertview.startAnimation(animation);
    }

    public static void RunAnimation_fadein(Context mContext, final View convertview) {
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.scalebarin);
        animation.reset();
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationStart(Animation animation) {
                // Visibility is set when the animation starts, so a hidden view appears as it
                // scales in.
                convertview.setVisibility(View.VISIBLE);
            }
        });
        convertview.clearAnimation();
        convertview.startAnimation(animation);
    }
    public static void RunAnimation_fadeout(Context mContext, final ViewGroup convertview) {
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.scalebarout);
        animation.reset();
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) { convertview.setVisibility(View.GONE); }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        convertview.clearAnimation();
        convertview.startAnimation(animation);
    }

}
