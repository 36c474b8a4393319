/*
 * Shows the plain screen with the contact-us string as its title.
 */
package com.solvarex.status_video.activity;

import com.solvarex.status_video.R;

public class ContactUs extends PlainScreen {

    @Override
    protected int title() {
        return R.string.contact_us;
    }
}
