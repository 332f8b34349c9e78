/*
 * Exercises the album, the photo viewer and the video player against real files in the capture
 * folder. captures() clears that folder and writes two PNG photos and one MP4 header with set
 * names and modification times. openAlbum starts the album the way the main screen does and waits
 * for its grid to fill, and the tests then tap cells and read the grid, the started intents and
 * the screens built from them. Because the looper is paused and the app loads and deletes on
 * worker threads, waitFor alternates idling the main looper with short real sleeps until a
 * condition gives a non-null value. captures() resets the shared selection list and the storage
 * root each time.
 */
package com.ixvovo.application.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.ixvovo.application.bean.FileNode;
import com.ixvovo.application.filemanager.dialog.DeleteFiledialog;
import com.ixvovo.application.filemanager.handler.InitCameraDataInstance;
import com.ixvovo.application.i4seasonUtil.AppPathInfo;
import com.ixvovo.application.i4seasonUtil.Constant;
import com.ixvovo.application.mainframe.MainFrameHandleInstance;
import com.ixvovo.application.photopreview.PhotoPreviewActivity;
import com.ixvovo.application.videoplay.VideoPlayerActivity;
import com.ypcc.otgcamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/** Album (JOBS §4), photo viewer (§5) and the video player it opens. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class FileShowManagerActivityTest {

    /**
     * One day in milliseconds: 24 × 3600 × 1000 = 86,400,000.
     */
    private static final long DAY = 24L * 3600 * 1000;
    /** Two captures today-2 (photo 10:00, video 11:00), one photo today-3 at 09:00, in local time. */
    private final long day2 = midnight(System.currentTimeMillis() - 2 * DAY);
    /**
     * Ten hours after the local midnight of day2, that is 10:00 on that day.
     */
    private final long photoNew = day2 + 10 * 3600 * 1000L;
    private final long video = day2 + 11 * 3600 * 1000L;
    /**
     * Steps back one fixed 24-hour day and adds nine hours, giving 09:00 on the day before day2. A
     * new test instance is made for each test, so these times follow the clock at the start of
     * each test.
     */
    private final long photoOld = day2 - DAY + 9 * 3600 * 1000L;

    /**
     * Set by captures(); each test calls captures() before using it.
     */
    private File dir;

    @Test
    public void albumListsCapturesNewestFirstUnderTheirDay() throws Exception {
        FileShowManagerActivity album = openAlbumWithCaptures();
        GridView timeLine = album.findViewById(R.id.file_manager_tool_time_line);
        assertEquals(View.VISIBLE, timeLine.getVisibility());

        // headers: the newer day first with its count, then the older day
        assertEquals(Arrays.asList(day(day2) + " 2", day(photoOld) + " 1"), headers(timeLine));
        // items newest first, the video cell shows a length
        assertEquals(Arrays.asList(name(video), name(photoNew), name(photoOld)), items(timeLine));
        // Only the video cell shows the length view; on photo cells it is GONE.
        assertEquals(View.VISIBLE, cell(timeLine, name(video)).findViewById(R.id.camera_video_data_time).getVisibility());
        assertEquals(View.GONE, cell(timeLine, name(photoNew)).findViewById(R.id.camera_video_data_time).getVisibility());
    }

    @Test
    public void tappingAPhotoOpensTheViewerShowingIt() throws Exception {
        FileShowManagerActivity album = openAlbumWithCaptures();
        GridView timeLine = album.findViewById(R.id.file_manager_tool_time_line);
        tap(timeLine, name(photoOld));

        Intent intent = shadowOf(album).getNextStartedActivity();
        assertEquals(PhotoPreviewActivity.class.getName(), intent.getComponent().getClassName());
        // Positions count photos only: photoNew is 0 and photoOld is 1, so the video that sits
        // between them in the grid does not count.
        assertEquals(1, intent.getIntExtra(Constant.FILENODE_OPEN_POSITION, -1)); // second in the photo list
        // The default is true, so this passes only if the album put the extra in the intent as
        // false.
        assertFalse(intent.getBooleanExtra(Constant.PHOTO_VIEW_COMPARE, true));

        // The viewer is built with the album's intent so it receives the position and the compare
        // flag.
        PhotoPreviewActivity viewer = Robolectric.buildActivity(PhotoPreviewActivity.class, intent).setup().get();
        idle();
        assertEquals(name(photoOld), ((TextView) viewer.findViewById(R.id.photo_preview_filename)).getText().toString());
        final ViewPager pager = viewer.findViewById(R.id.photo_preview_viewpage);
        assertEquals(1, pager.getCurrentItem());
        // the page in view shows the picture read from that file (30x40, fitted to the screen), not the placeholder
        Bitmap shown = waitFor(() -> {
            // A ViewPager keeps neighbouring pages as children, so the page in view is the child
            // whose left edge equals the pager's scroll position.
            for (int i = 0; i < pager.getChildCount(); i++) {
                Drawable d = ((ImageView) pager.getChildAt(i)).getDrawable();
                // A crossfade wraps the image in a TransitionDrawable; its last layer holds the
                // loaded picture.
                if (d instanceof TransitionDrawable) {
                    d = ((TransitionDrawable) d).getDrawable(((TransitionDrawable) d).getNumberOfLayers() - 1);
                }
                if (pager.getChildAt(i).getLeft() == pager.getScrollX() && d instanceof GlideBitmapDrawable) {
                    return ((GlideBitmapDrawable) d).getBitmap();
                }
            }
            // Returning null keeps waitFor polling until the image has loaded.
            return null;
        });
        // photoOld is 30x40, ratio 0.75, while photoNew is 48x32, ratio 1.5. Comparing the ratio
        // identifies the decoded file whatever scaling was applied.
        assertEquals(0.75, shown.getWidth() / (double) shown.getHeight(), 0.01);
    }

    @Test
    public void tappingAVideoOpensThePlayerWhichPlaysIt() throws Exception {
        // captures() runs first so that dir points at the folder the video path is built from.
        captures();
        // The written file is only a header, so its 5000 ms length comes from this metadata, which
        // is keyed by the file's path.
        ShadowMediaMetadataRetriever.addMetadata(new File(dir, name(video)).getPath(),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        // The captures already exist, so only the album is opened.
        FileShowManagerActivity album = openAlbum();
        tap(album.findViewById(R.id.file_manager_tool_time_line), name(video));

        Intent intent = shadowOf(album).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
        // The video is first in its own list, so it opens at position 0.
        assertEquals(0, intent.getIntExtra(Constant.FILENODE_OPEN_POSITION, -1));

        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        assertEquals(name(video), ((TextView) player.findViewById(R.id.player_overlay_videoname)).getText().toString());
        // the window gives the player its surface: VlcPlayHandler opens the file and plays
        SurfaceView surface = player.findViewById(R.id.video_player_surfaceView);
        SurfaceHolder holder = surface.getHolder();
        // The loop iterates over a copy so that a callback that changes the holder's callback list
        // does not break the iteration; calling surfaceCreated stands for the window handing over
        // its surface.
        for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(surface).getFakeSurfaceHolder().getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        // 2.1 s of looper time puts the playback position past two seconds, so the time text reads
        // 00:00:02.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals(View.GONE, player.findViewById(R.id.player_loading_overall).getVisibility());
        // The 5000 ms length shows as 00:00:05 and becomes the seek bar's maximum, in
        // milliseconds.
        assertEquals("00:00:05", ((TextView) player.findViewById(R.id.player_overlay_length)).getText().toString());
        assertEquals("00:00:02", ((TextView) player.findViewById(R.id.player_overlay_time)).getText().toString());
        assertEquals(5000, ((SeekBar) player.findViewById(R.id.player_overlay_seekbar)).getMax());
    }

    @Test
    public void selectedFilesAreDeletedFromDiskAndList() throws Exception {
        FileShowManagerActivity album = openAlbumWithCaptures();
        GridView timeLine = album.findViewById(R.id.file_manager_tool_time_line);
        // The top-bar image switches the album into selection mode, where a tap selects a file
        // instead of opening it.
        album.findViewById(R.id.app_topbar_right_image).performClick();
        tap(timeLine, name(video));
        tap(timeLine, name(photoOld));
        assertEquals("2 selected", ((TextView) album.findViewById(R.id.app_topbar_center_text)).getText().toString());
        // The delete button is enabled as soon as at least one file is selected.
        assertTrue(album.findViewById(R.id.file_bottom_delete).isEnabled());

        album.findViewById(R.id.file_bottom_delete).performClick();
        confirmDelete();
        // Deletion runs off the main looper, so the test waits until the grid shows a single item.
        waitFor(() -> items(timeLine).size() == 1 ? true : null);

        assertFalse(new File(dir, name(video)).exists());
        assertFalse(new File(dir, name(photoOld)).exists());
        assertTrue(new File(dir, name(photoNew)).exists());
        assertEquals(Arrays.asList(name(photoNew)), items(timeLine));
        // The older day's header disappears with its only photo, and day2's count drops from 2 to
        // 1.
        assertEquals(Arrays.asList(day(day2) + " 1"), headers(timeLine));
    }

    @Test
    public void sharingSelectedPhotosHandsThemOnAndAMixedSelectionCannotBeShared() throws Exception {
        FileShowManagerActivity album = openAlbumWithCaptures();
        GridView timeLine = album.findViewById(R.id.file_manager_tool_time_line);
        album.findViewById(R.id.app_topbar_right_image).performClick();
        tap(timeLine, name(photoNew));
        tap(timeLine, name(photoOld));
        View share = album.findViewById(R.id.file_bottom_share);
        assertTrue(share.isEnabled());

        share.performClick();
        // The chooser is started only after the selection has been handed off, so the test polls
        // until an activity has been started.
        Intent chooser = waitFor(() -> shadowOf(album).getNextStartedActivity());
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals("image/*", send.getType());
        List<String> sent = new ArrayList<>();
        for (Uri uri : send.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM)) {
            sent.add(uri.getLastPathSegment());
        }
        // The streams follow grid order, newest first, and each URI's last segment is the file
        // name.
        assertEquals(Arrays.asList(name(photoNew), name(photoOld)), sent);

        // photos and a video together: delete only
        tap(timeLine, name(video));
        // Once a video is among the selected photos, share is disabled and delete stays enabled.
        assertFalse(share.isEnabled());
        assertTrue(album.findViewById(R.id.file_bottom_delete).isEnabled());
    }

    @Test
    public void viewerDeletesTheShownPhoto() throws Exception {
        FileShowManagerActivity album = openAlbumWithCaptures();
        tap(album.findViewById(R.id.file_manager_tool_time_line), name(photoOld));
        PhotoPreviewActivity viewer = Robolectric.buildActivity(PhotoPreviewActivity.class,
                shadowOf(album).getNextStartedActivity()).setup().get();
        idle();

        // The delete button in the viewer acts on the photo shown, here photoOld.
        viewer.findViewById(R.id.file_bottom_delete).performClick();
        confirmDelete();
        TextView title = viewer.findViewById(R.id.photo_preview_filename);
        // After the delete the viewer moves to the remaining photo, and its title updates once the
        // worker has finished.
        waitFor(() -> title.getText().toString().equals(name(photoNew)) ? true : null);
        assertFalse(new File(dir, name(photoOld)).exists());
        assertTrue(new File(dir, name(photoNew)).exists());
        // The pager holds photos only, so one page is left; the video was never in it.
        assertEquals(1, ((ViewPager) viewer.findViewById(R.id.photo_preview_viewpage)).getAdapter().getCount());
    }

    /** Rules of the edit-mode selection the delete/share buttons rest on (InitCameraDataInstance select lists). */
    @Test
    public void selectionRulesAfterSelectAllAndCancel() throws Exception {
        FileShowManagerActivity album = openAlbumWithCaptures();
        GridView timeLine = album.findViewById(R.id.file_manager_tool_time_line);
        TextView title = album.findViewById(R.id.app_topbar_center_text);
        View delete = album.findViewById(R.id.file_bottom_delete);
        View share = album.findViewById(R.id.file_bottom_share);
        View selectAll = album.findViewById(R.id.app_topbar_left_text);
        album.findViewById(R.id.app_topbar_right_image).performClick();

        // one file picked, then select all and unselect all: nothing is left selected
        tap(timeLine, name(video));
        // Select all counts every file, all three, whatever was tapped before; the next click
        // unselects all.
        clickAndWaitForTitle(selectAll, title, "3 selected");
        clickAndWaitForTitle(selectAll, title, "0 selected");
        // With nothing selected, delete is disabled.
        assertFalse(delete.isEnabled());

        // after select all and cancel, a single photo picked later can be shared
        clickAndWaitForTitle(selectAll, title, "3 selected");
        album.findViewById(R.id.app_topbar_right_text).performClick();
        // The clearing runs on a plain thread, not the looper, so a real sleep gives it time to
        // finish before selection mode is entered again.
        Thread.sleep(100); // cancel clears the selection on a worker thread
        album.findViewById(R.id.app_topbar_right_image).performClick();
        tap(timeLine, name(photoNew));
        // The tap idles the main looper, so the title is already updated without waiting.
        assertEquals("1 selected", title.getText().toString());
        assertTrue(share.isEnabled());
    }

    // ------------------------------------------------------------------ helpers

    private FileShowManagerActivity openAlbumWithCaptures() throws Exception {
        captures();
        return openAlbum();
    }

    /** Fresh capture folder with two photos and one video as the app names them. */
    private void captures() throws IOException {
        // AppPathInfo fixed the storage root in the first test of this JVM; keep the platform's root there too
        ShadowEnvironment.setExternalStorageDirectory(new File(AppPathInfo.app_sdcard).toPath());
        // The capture folder comes from AppPathInfo, whose root was set earlier in this JVM.
        dir = new File(AppPathInfo.getSaveCameraDataPath());
        // listFiles returns null when the folder does not exist yet, hence the empty-array
        // fallback.
        File[] old = dir.listFiles();
        for (File f : old == null ? new File[0] : old) {
            f.delete();
        }
        dir.mkdirs();
        // The selection list lives in a singleton that outlives each test, so it is cleared before
        // the album opens.
        InitCameraDataInstance.getInstance().getFileSelectArray().clear();
        // The photo sizes differ so that the viewer test can tell which file was decoded.
        png(photoNew, 48, 32);
        png(photoOld, 30, 40);
        File v = new File(dir, name(video));
        try (FileOutputStream out = new FileOutputStream(v)) {
            // Only a short header is written, not a playable video; anything that needs the length
            // relies on metadata set by the test.
            out.write(new byte[] {0, 0, 0, 0x18, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
        }
        // The modification time is set to the capture time the file name carries.
        v.setLastModified(video);
    }

    private void png(long time, int width, int height) throws IOException {
        File f = new File(dir, name(time));
        // ImageIO writes a black PNG of the given size.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", f);
        f.setLastModified(time);
    }

    /** Starts the album from a screen as MainFrameHandleInstance.showFileShowActivity does; waits for its load. */
    private FileShowManagerActivity openAlbum() throws Exception {
        // A plain activity is enough as the caller; showFileShowActivity starts the album from it,
        // and the intent is taken from its shadow.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        MainFrameHandleInstance.getInstance().showFileShowActivity(caller);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        FileShowManagerActivity album = Robolectric.buildActivity(FileShowManagerActivity.class, intent).setup().get();
        final GridView timeLine = album.findViewById(R.id.file_manager_tool_time_line);
        // The album fills its grid asynchronously, so the test waits until an adapter is set and
        // at least one cell is laid out.
        waitFor(() -> timeLine.getAdapter() != null && timeLine.getChildCount() > 0 ? true : null);
        return album;
    }

    /** Name the camera classes give a capture: Image_/Video_ + time with ":" made "_". */
    private String name(long time) {
        // Local time is formatted with every colon turned into an underscore, so 10:00:00.000
        // becomes 10_00_00_000.
        String stamp = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss:SSS", Locale.US).format(new Date(time)).replace(":", "_");
        // Only the exact video time gets the Video_ prefix and .mp4; any other time is named as a
        // PNG photo.
        return time == video ? "Video_" + stamp + ".mp4" : "Image_" + stamp + ".png";
    }

    private static String day(long time) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(time));
    }

    /**
     * Uses the default time zone, so day2 and the headers follow local days.
     */
    private static long midnight(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** Select all / none run on a worker thread that then posts the title and the button state. */
    private static void clickAndWaitForTitle(View button, TextView title, String expected) throws Exception {
        button.performClick();
        waitFor(() -> title.getText().toString().equals(expected) ? true : null);
        // The title is posted before the button state, so a short sleep and an idle also let the
        // button update run.
        Thread.sleep(50);
        idle();
    }

    /** Confirms the DeleteFiledialog once it shows. */
    private static void confirmDelete() throws Exception {
        // Only a showing DeleteFiledialog counts; any other latest dialog keeps the wait going.
        Dialog dialog = waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof DeleteFiledialog && d.isShowing() ? d : null;
        });
        dialog.findViewById(R.id.dialog_bottom_button_ok).performClick();
    }

    /** Day headers the time line shows, as "day count". */
    private static List<String> headers(GridView grid) {
        // Only the children laid out on screen are read. A child containing a header text view is
        // a day header, and its count is read from the same child.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView day = grid.getChildAt(i).findViewById(R.id.time_line_header_text);
            if (day != null) {
                TextView count = grid.getChildAt(i).findViewById(R.id.time_line_header_count);
                out.add(day.getText() + " " + count.getText());
            }
        }
        return out;
    }

    /** File names of the cells the grid shows, in order. */
    private static List<String> items(GridView grid) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Header rows have no thumbnail, so only file cells are collected; child i maps to
            // adapter position firstVisible + i.
            if (grid.getChildAt(i).findViewById(R.id.camera_data_thumb) != null) {
                Object item = grid.getAdapter().getItem(grid.getFirstVisiblePosition() + i);
                out.add(((FileNode) item).getmFileName());
            }
        }
        return out;
    }

    /**
     * Only the cells laid out on screen are searched; a file scrolled out of view fails the test.
     */
    private static View cell(GridView grid, String fileName) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            Object item = grid.getAdapter().getItem(grid.getFirstVisiblePosition() + i);
            if (item != null && ((FileNode) item).getmFileName().equals(fileName)) {
                return grid.getChildAt(i);
            }
        }
        throw new AssertionError("no cell for " + fileName);
    }

    private static void tap(GridView grid, String fileName) {
        View cell = cell(grid, fileName);
        // The position is looked up from the cell itself, and performItemClick calls the grid's
        // item click listener with it; the idle then runs what the click posted.
        int position = grid.getPositionForView(cell);
        grid.performItemClick(cell, position, grid.getAdapter().getItemId(position));
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the app's worker threads have delivered (at most 5 s). */
    private static <T> T waitFor(Callable<T> condition) throws Exception {
        // The deadline is five seconds of wall-clock time, not looper time.
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            idle();
            T value = condition.call();
            if (value != null) {
                return value;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // The real sleep gives worker threads time to post their results before the next idle.
            Thread.sleep(10);
        }
    }
}
