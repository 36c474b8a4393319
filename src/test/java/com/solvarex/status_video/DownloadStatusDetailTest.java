/*
 * Runs DownloadStatusDetail under Robolectric over empty files made in the app's files directory,
 * and checks its delete, share, WhatsApp and play controls through the intents they start. open
 * fills both shared lists in ApiConstants with copies of those files, so either type sees the same
 * order, and passes the type and position as extras. tap clicks a view and returns the next
 * started activity, or null if none was started.
 */
package com.solvarex.status_video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.VideoView;

import com.solvarex.status_video.activity.DownloadStatusDetail;
import com.solvarex.status_video.activity.VideoPlayer;
import com.solvarex.status_video.util.ApiConstants;
import com.solvarex.status_video.util.EventBus;
import com.solvarex.status_video.util.ImageRemovedEvent;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadStatusDetailTest {

    private final List<File> files = new ArrayList<>();
    private DownloadStatusDetail screen;

    // Starts the screen as the host does, over files made for the test.
    private void open(String type, int position, String... names) throws Exception {
        for (String name : names) {
            File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
            // An empty file is enough, because the tests check paths and existence, not content.
            new FileOutputStream(file).close();
            files.add(file);
        }
        // Each list is a copy, so the screen's removals change the shared lists while files keeps
        // the original order for the assertions.
        ApiConstants.imageFiles = new ArrayList<>(files);
        ApiConstants.videoFiles = new ArrayList<>(files);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadStatusDetail.class).putExtra("type", type).putExtra("position", position);
        screen = Robolectric.buildActivity(DownloadStatusDetail.class, intent).setup().get();
    }

    private Intent tap(int id) {
        screen.findViewById(id).performClick();
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void deleteRemovesTheFileAndShowsTheNext() throws Exception {
        List<ImageRemovedEvent> events = new ArrayList<>();
        Object listener = new Object() {
            @Subscribe
            public void removed(ImageRemovedEvent event) {
                events.add(event);
            }
        };
        // The listener is registered before opening so it catches the event the delete posts, and
        // it is unregistered right after so it outlives this test on the static bus.
        EventBus.getBus().register(listener);
        open("image", 1, "a.jpg", "b.jpg", "c.jpg");
        tap(R.id.ll_download_sd);
        EventBus.getBus().unregister(listener);
        // Deleting page 1 of three removes b.jpg from disk and from the list, and the pager then
        // shows c.jpg at the same index, as the WhatsApp share confirms.
        assertFalse(files.get(1).exists());
        assertEquals(List.of(files.get(0), files.get(2)), ApiConstants.imageFiles);
        assertEquals(1, events.size());
        assertEquals(Uri.fromFile(files.get(2)), tap(R.id.ll_whatsapp_sd).getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void whatsAppShareTargetsWhatsApp() throws Exception {
        open("image", 1, "a.jpg", "b.jpg");
        Intent intent = tap(R.id.ll_whatsapp_sd);
        // The send intent targets WhatsApp's package directly, with no chooser.
        assertEquals("com.whatsapp", intent.getPackage());
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals(Uri.fromFile(files.get(1)), intent.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void shareOpensTheChooserWithTheFile() throws Exception {
        open("video", 0, "a.mp4", "b.mp4");
        Intent chooser = tap(R.id.ll_share_sd);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(files.get(0)), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void tappingAVideoPlaysIt() throws Exception {
        open("video", 0, "a.mp4", "b.mp4");
        Intent intent = tap(R.id.imageView_play_status_pager);
        assertEquals("file://" + files.get(0), intent.getStringExtra("Video_url"));
        // That same intent is fed to VideoPlayer, which must load the URI and start playing it.
        VideoView video = Robolectric.buildActivity(VideoPlayer.class, intent).setup().get().findViewById(R.id.videoView_player);
        assertEquals("file://" + files.get(0), shadowOf(video).getVideoURIString());
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
    }

    @Test
    public void deletingTheOnlyFileClosesTheScreen() throws Exception {
        open("video", 0, "a.mp4");
        // With a single file, deleting it leaves the list empty, so the screen finishes.
        tap(R.id.ll_download_sd);
        assertTrue(ApiConstants.videoFiles.isEmpty());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void deletingTheLastPageKeepsThePositionInRange() throws Exception {
        // Deleting index 1 of two leaves one file, so the position must drop to 0 and sharing must
        // send a.jpg.
        open("image", 1, "a.jpg", "b.jpg");
        tap(R.id.ll_download_sd);
        assertFalse(screen.isFinishing());
        assertEquals(files.get(0).toString(), tap(R.id.ll_share_sd).<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM).toString().replace("file://", ""));
    }
}
