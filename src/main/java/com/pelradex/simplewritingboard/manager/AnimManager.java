/*
 * Sets slide animations for screen changes; each method must be called right after the matching
 * startActivity or finish call so it applies to that transition.
 */
package com.pelradex.simplewritingboard.manager;

import android.app.Activity;

import com.pelradex.simplewritingboard.R;

public class AnimManager {

    /**
     * 被使用在startActivity()方法之后
     *
     * @param activity MainActivity or EditActivity ...
     */
    public static void startActivity(Activity activity) {
        activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }

    /**
     * 被使用在finish()方法之后
     *
     * @param activity MainActivity or EditActivity ...
     */
    public static void finish(Activity activity) {
        // Mirrors the forward slides, so going back looks like the reverse of going forward.
        activity.overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }

}
