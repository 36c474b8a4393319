/*
 * Pages through locally saved images or videos held in shared static lists in ApiConstants, and
 * lets the user delete, send or share the file on screen. The "type" extra picks the list that
 * backs the StatusPagerAdapter: imageFiles for "image", videoFiles for anything else. The
 * "position" extra picks the first page. The page-change listener keeps selectedPosition in step
 * with the visible page, and all three actions read the file at that index. deleteCurrentItem
 * removes the file from disk and from the list, posts a removal event and closes the screen once
 * the list is empty.
 */
package com.solvarex.status_video.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import status.app.core.adapter.StatusPagerAdapter;
import status.app.core.listener.StatusItemClickListener;

import com.solvarex.status_video.R;
import com.solvarex.status_video.util.ApiConstants;
import com.solvarex.status_video.util.EventBus;
import com.solvarex.status_video.util.ImageRemovedEvent;
import com.solvarex.status_video.util.SessionManager;
import com.solvarex.status_video.util.VideoRemovedEvent;
import com.google.android.material.appbar.MaterialToolbar;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.File;

public class DownloadStatusDetail extends AppCompatActivity {

    public MaterialToolbar toolbar;
    private StatusItemClickListener itemClickListener;
    private ViewPager viewPager;
    private SessionManager sessionManager;
    private String type;
    /**
     * Index into the chosen static list of the page on screen. It is set from the intent, then
     * updated by onPageSelected, and every action button reads it.
     */
    private int selectedPosition = 0;
    private Animation bounceAnimation;
    private StatusPagerAdapter pagerAdapter;
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Recorded on every page change so that the delete, send and share handlers act on the
            // page the user is looking at.
            selectedPosition = position;
        }
    };

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status_detail);
        bounceAnimation = AnimationUtils.loadAnimation(this, R.anim.bounce);
        toolbar = findViewById(R.id.toolbar_status_detail);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // These flags let the content draw under the status bar, which setStatusBarTransparent
            // then makes see-through.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        setStatusBarTransparent();
        Intent intent = getIntent();
        // Falls back to 0, the first file, when the caller passes no position.
        selectedPosition = intent.getIntExtra("position", 0);
        // The caller must supply "type": it is dereferenced with equals below with no null check,
        // and any value other than "image" selects the video list.
        type = intent.getStringExtra("type");
        itemClickListener = (position, path, userId, userName, statusId, follow) -> {
            Intent i = new Intent(DownloadStatusDetail.this, VideoPlayer.class);
            i.putExtra("Video_url", "file://" + ApiConstants.videoFiles.get(position).toString());
            i.putExtra("video_type", "abcd");
            startActivity(i);
        };

        // The session manager is given the click listener at construction, and setup() runs before
        // prepareLayout is called on it.
        sessionManager = new SessionManager(this, itemClickListener);
        sessionManager.setup();
        viewPager = findViewById(R.id.viewpager_status_detail);

        LinearLayout download_layout = findViewById(R.id.ll_download_sd);
        LinearLayout whatsapp_layout = findViewById(R.id.ll_whatsapp_sd);
        LinearLayout share_layout = findViewById(R.id.ll_share_sd);
        ImageView downloadIcon = findViewById(R.id.imageView_download_sd);
        ImageView whatsappIcon = findViewById(R.id.imageView_whatsapp_sd);
        ImageView shareIcon = findViewById(R.id.imageView_share_sd);
        TextView downloadText = findViewById(R.id.textView_download_sd);
        // The shared layout's download slot is relabelled as delete with a delete icon, and its
        // click handler below calls deleteCurrentItem.
        downloadIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_delete));
        downloadText.setText(getResources().getString(R.string.delete));

        LinearLayout rootLayout = findViewById(R.id.linearLayout_status_detail);
        sessionManager.prepareLayout(rootLayout);

        if (type.equals("image")) {
            pagerAdapter = new StatusPagerAdapter(DownloadStatusDetail.this, ApiConstants.imageFiles, itemClickListener, type);
        } else {
            pagerAdapter = new StatusPagerAdapter(DownloadStatusDetail.this, ApiConstants.videoFiles, itemClickListener, type);
        }

        viewPager.setAdapter(pagerAdapter);
        // displaying selected item first
        viewPager.addOnPageChangeListener(pageChangeListener);
        // The listener is registered before the jump, and false makes the pager move to the
        // starting page without a scroll animation.
        goToPage(selectedPosition);

        download_layout.setOnClickListener(v -> {
            downloadIcon.startAnimation(bounceAnimation);
            if (type.equals("image")) {
                // Deletion runs only while the active list still has entries. Each tap on this
                // slot also plays the bounce animation on its icon.
                if (ApiConstants.imageFiles.size() != 0) {
                    deleteCurrentItem();
                }
            } else {
                if (ApiConstants.videoFiles.size() != 0) {
                    deleteCurrentItem();
                }
            }
        });

        whatsapp_layout.setOnClickListener(v -> {
            whatsappIcon.startAnimation(bounceAnimation);
            if (type.equals("image")) {
                // Uses the current page's path; the send and share handlers index the list with
                // selectedPosition without a size check.
                shareToWhatsApp(ApiConstants.imageFiles.get(selectedPosition).toString());
            } else {
                shareToWhatsApp(ApiConstants.videoFiles.get(selectedPosition).toString());
            }
        });

        share_layout.setOnClickListener(v -> {
            shareIcon.startAnimation(bounceAnimation);
            if (type.equals("image")) {
                shareFile(ApiConstants.imageFiles.get(selectedPosition).toString());
            } else {
                shareFile(ApiConstants.videoFiles.get(selectedPosition).toString());
            }
        });
    }

    private void shareFile(String path) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("*/*");
        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        startActivity(Intent.createChooser(share, getResources().getString(R.string.share_to)));
    }

    private void shareToWhatsApp(String path) {
        // Builds the same kind of send intent as shareFile, but setPackage restricts it to one app
        // instead of showing a chooser, and it adds the read-URI permission flag.
        Uri uri = Uri.fromFile(new File(path));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("*/*");
        intent.setPackage("com.whatsapp");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(intent);
    }

    private void goToPage(int currentPosition) {
        // false jumps straight to the page without smooth scrolling.
        viewPager.setCurrentItem(currentPosition, false);
    }

    private void setStatusBarTransparent() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The system-bar-backgrounds flag is needed for setStatusBarColor to take effect, and
            // both calls exist only from API 21, hence the version gate.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Deletes the file, removes it from the shared static list, and posts an event so other
     * screens holding the same list can refresh. If the file cannot be deleted, a message is shown
     * and the list is left as it was.
     */
    public void deleteCurrentItem() {
        // The file path is the list entry's toString at selectedPosition. If deletion fails, the
        // method returns before the list, the event bus or the adapter are touched.
        if (type.equals("image")) {
            File file = new File(ApiConstants.imageFiles.get(selectedPosition).toString());
            if (!file.delete()) {
                sessionManager.showMessage(getResources().getString(R.string.failed_try_again));
                return;
            }
            ApiConstants.imageFiles.remove(selectedPosition);
            // The removal event carries an empty string. Listeners learn only that an image entry
            // was removed, not which one.
            EventBus.getBus().post(new ImageRemovedEvent(""));
        } else {
            File file = new File(ApiConstants.videoFiles.get(selectedPosition).toString());
            if (!file.delete()) {
                sessionManager.showMessage(getResources().getString(R.string.failed_try_again));
                return;
            }
            ApiConstants.videoFiles.remove(selectedPosition);
            EventBus.getBus().post(new VideoRemovedEvent(""));
        }

        // update the adapter
        pagerAdapter.notifyDataSetChanged();
        // check list size, if nothing is left finish the activity
        if (type.equals("image")) {
            if (ApiConstants.imageFiles.size() == 0) {
                finish();
            }
        } else {
            if (ApiConstants.videoFiles.size() == 0) {
                finish();
            }
        }
    }
}
