/*
 * Shows the plain screen with the language string as its title.
 */
package com.solvarex.status_video.activity;

import com.solvarex.status_video.R;

public class Language extends PlainScreen {

    @Override
    protected int title() {
        return R.string.language;
    }
}
