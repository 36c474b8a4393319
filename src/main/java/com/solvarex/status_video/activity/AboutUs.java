/*
 * Shows the plain screen with the about-us string as its title.
 */
package com.solvarex.status_video.activity;

import com.solvarex.status_video.R;

public class AboutUs extends PlainScreen {

    @Override
    protected int title() {
        return R.string.about_us;
    }
}
