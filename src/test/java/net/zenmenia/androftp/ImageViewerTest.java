/*
 * Robolectric tests drive the image viewer and the image wall through their own views, using
 * generated touches, clicks and dialog answers. Each test calls open, which writes image files
 * into a fresh temporary folder and starts ImageViewerActivity with "strings" and "position"
 * extras, as the Local tab does. Every screen started through start is recorded in screens, and
 * closeScreens takes each one down after the test. The clock moves only through FtpTestServer's
 * advance and idle. waitLoaded holds back gestures until every pager page has hidden its spinner,
 * and swipe and frames send the move events and drawn frames that let the pager's smooth scroll
 * finish.
 */
package net.zenmenia.androftp;

import static net.zenmenia.androftp.FtpTestServer.advance;
import static net.zenmenia.androftp.FtpTestServer.idle;
import static net.zenmenia.androftp.FtpTestServer.waitFor;
import static net.zenmenia.androftp.FtpTestServer.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.peldeza.widget.numberpicker.NumberPicker;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The image viewer, its slideshow, the image wall and the wall's settings dialog. */
@RunWith(RobolectricTestRunner.class)
public class ImageViewerTest {
    /**
     * Bytes that open writes into every missing image file, decoded once from Base64 with flag 0.
     */
    private static final byte[] PNG = Base64.decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==", 0);

    /**
     * Each test gets a new folder, so file names can repeat across tests without clashing.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Controllers in the order start built them.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    /** Closes every screen, as the app's dialogs are single instances that stay with a live screen. */
    @After
    public void closeScreens() {
        for (ActivityController<?> screen : screens) {
            // The lifecycle is run down in Android's own order for each screen.
            screen.pause().stop().destroy();
        }
    }

    @Test
    public void pagesToTheNextAndPreviousImageWithTheTitleFollowing() throws Exception {
        // as the Local tab starts it (LocalBrowserTest checks that intent)
        ImageViewerActivity viewer = open(1, "a.png", "b.png", "c.png");
        TextView title = viewer.findViewById(R.id.image_title);
        assertEquals(new File(tmp.getRoot(), "b.png").getPath(), title.getText().toString());
        // The pages must finish loading before the swipe is sent.
        waitLoaded(viewer);
        // A negative dx drags the finger from right to left, which pages forward from 1 to 2.
        swipe(viewer, -200);
        assertEquals(2, viewer.viewPager.getCurrentItem());
        assertEquals(new File(tmp.getRoot(), "c.png").getPath(), title.getText().toString());
        // Two rightward swipes step back from 2 to 1 and then to 0.
        swipe(viewer, 200);
        swipe(viewer, 200);
        assertEquals(0, viewer.viewPager.getCurrentItem());
        assertEquals(new File(tmp.getRoot(), "a.png").getPath(), title.getText().toString());
    }

    @Test
    public void slideshowAtEachIntervalStopsOnTouch() throws Exception {
        ImageViewerActivity viewer = open(0, "a.png", "b.png", "c.png");
        // The intervals are in the same order as the slideshow dialog's items, so item i runs
        // every seconds[i].
        int[] seconds = {3, 5, 10, 15};
        // Each pass starts on the page the previous pass left, so pass i starts on page i % 3. For
        // example, pass 3 starts on page 0 again after pass 2 wrapped from 2 to 0.
        for (int i = 0; i < seconds.length; i++) {
            waitLoaded(viewer);
            viewer.findViewById(R.id.btn_slideshow).performClick();
            idle();
            shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(i);
            idle();
            long delay = seconds[i] * 1000L;
            // At 100 ms before the interval the page has not changed yet. For item 1 (5 s), page 1
            // is still shown at 4900 ms and page 2 at 5000 ms.
            advance(delay - 100);
            assertEquals(i % 3, viewer.viewPager.getCurrentItem());
            advance(100);
            assertEquals((i + 1) % 3, viewer.viewPager.getCurrentItem());
            // The page change is a smooth scroll, which needs drawn frames to reach its end before
            // the next page loads.
            frames(viewer);
            waitLoaded(viewer);
            // The tap stops the slideshow. After twice the interval the page must be the same.
            tap(viewer.getWindow().getDecorView(), 150, 200);
            advance(2 * delay);
            assertEquals((i + 1) % 3, viewer.viewPager.getCurrentItem());
        }
    }

    @Test
    public void wallDialogSetsGridKeptWhenViewerOpensAgain() throws Exception {
        ImageViewerActivity viewer = open(0, "a.png", "b.png", "c.png", "d.png");
        Dialog dialog = settings(viewer);
        NumberPicker columns = dialog.findViewById(R.id.numberPicker_x);
        NumberPicker rows = dialog.findViewById(R.id.numberPicker_y);
        // Both pickers start at 3 when nothing has been saved.
        assertEquals(3, columns.getValue());
        // tapping: below the middle goes up by one, above it down, wrapping at the ends
        int below = columns.getHeight() - 5;
        // From 3, taps below the middle give 4 and 5, then wrap to 1, so the picker's range ends
        // at 5.
        for (int expected : new int[] {4, 5, 1}) {
            tapAndSettle(columns, below);
            assertEquals(expected, columns.getValue());
        }
        // A tap near the top steps down, wrapping from 1 back to 5.
        tapAndSettle(columns, 5);
        assertEquals(5, columns.getValue());
        // typing: a tap on the middle opens the number; a number above 5 can't be typed
        tapAndSettle(rows, rows.getHeight() / 2);
        // The picker's first child is the text field that the tap on the middle opened.
        EditText typed = (EditText) rows.getChildAt(0);
        typed.setText("9");
        // The rejected 9 leaves the value at its start of 3.
        assertEquals(3, rows.getValue());
        typed.setText("2");
        // Done commits the typed value.
        typed.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(2, rows.getValue());
        // flinging: a short quick stroke turns the wheel on after the finger has left it
        long t = SystemClock.uptimeMillis();
        int y = rows.getHeight() / 2;
        // The finger moves up 6 px every 10 ms, 24 px in 40 ms, which is quick enough for a fling.
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int i = 1; i <= 3; i++) {
            rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 10, y - 6 * i, 0));
        }
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 10, y - 24, 0));
        // Right after the finger lifts the value is still the typed 2. Only the fling's run over
        // the next 3 s changes it.
        assertEquals(2, rows.getValue());
        advance(3000);
        // The row count depends on how far the fling turned, so it is read rather than fixed.
        int rowCount = rows.getValue();
        assertNotEquals(2, rowCount);

        dialog.findViewById(R.id.fitradio).performClick();
        dialog.findViewById(R.id.btn_dlg_ok).performClick();
        idle();
        assertFalse(dialog.isShowing());
        ImageWallActivity wall = wall(viewer);
        LinearLayout lists = wall.findViewById(R.id.imagewall_main);
        // One list per column, five after the taps above.
        assertEquals(5, lists.getChildCount());
        View cell = ((ListView) lists.getChildAt(0)).getChildAt(0);
        ImageView wallImage = cell.findViewById(R.id.wallimage);
        assertEquals(ImageView.ScaleType.FIT_CENTER, wallImage.getScaleType());
        // Each cell is the screen height divided by the row count, using integer division.
        assertEquals(wall.getResources().getDisplayMetrics().heightPixels / rowCount, wallImage.getLayoutParams().height);

        // The new viewer below must find the saved settings, so they outlive this viewer.
        viewer.finish();
        ImageViewerActivity again = open(0, "a.png", "b.png");
        dialog = settings(again);
        assertEquals(5, ((NumberPicker) dialog.findViewById(R.id.numberPicker_x)).getValue());
        assertEquals(rowCount, ((NumberPicker) dialog.findViewById(R.id.numberPicker_y)).getValue());
        assertTrue(((RadioButton) dialog.findViewById(R.id.fitradio)).isChecked());
    }

    @Test
    public void cancelAndBackKeepWallSettings() throws Exception {
        ImageViewerActivity viewer = open(0, "a.png", "b.png");
        // each pass finds the settings as they were, changes them and leaves by Cancel, then by back
        for (int pass = 0; pass < 3; pass++) {
            Dialog dialog = settings(viewer);
            NumberPicker columns = dialog.findViewById(R.id.numberPicker_x);
            // Each pass must find the start values of 3 columns and center crop, so no change made
            // by the previous pass was kept.
            assertEquals(3, columns.getValue());
            assertTrue(((RadioButton) dialog.findViewById(R.id.centercropradio)).isChecked());
            // Pass 2 only checks, after Cancel (pass 0) and back (pass 1) have each been tried
            // once.
            if (pass == 2) return;
            // Raising the columns to 4 and picking fit would show up in the next pass if either
            // way of leaving saved them.
            tapAndSettle(columns, columns.getHeight() - 5);
            dialog.findViewById(R.id.fitradio).performClick();
            if (pass == 0) {
                dialog.findViewById(R.id.btn_dlg_cancel).performClick();
            } else {
                dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            }
            idle();
        }
    }

    @Test
    public void wallTapGoesBackToThatImage() throws Exception {
        ImageViewerActivity viewer = open(0, "a.png", "b.png", "c.png", "d.png", "e.png");
        ImageWallActivity wall = wall(viewer);
        // three lists side by side: the second list's second image is the fifth
        ListView second = (ListView) ((LinearLayout) wall.findViewById(R.id.imagewall_main)).getChildAt(1);
        // Position 1 of the second list. With five images over three lists that is overall index
        // 4, "e.png".
        second.performItemClick(second.getChildAt(1), 1, 0);
        // The tap ends the wall with a result instead of leaving it open.
        assertTrue(wall.isFinishing());
        // Robolectric does not hand results back by itself, so the wall's result code and intent
        // are delivered to the viewer along with the intent it started the wall with.
        shadowOf(viewer).receiveResult(shadowOf(viewer).getNextStartedActivityForResult().intent,
                shadowOf(wall).getResultCode(), shadowOf(wall).getResultIntent());
        // Moves the clock so the viewer's move to the chosen page happens.
        advance(600);
        assertEquals(4, viewer.viewPager.getCurrentItem());
        assertEquals(new File(tmp.getRoot(), "e.png").getPath(),
                ((TextView) viewer.findViewById(R.id.image_title)).getText().toString());
    }

    @Test
    public void oneImageHasNoSlideshowAndAStartPastTheEndCloses() throws Exception {
        ImageViewerActivity one = open(0, "a.png");
        // With only one image the slideshow button is hidden.
        assertEquals(View.INVISIBLE, one.findViewById(R.id.btn_slideshow).getVisibility());
        // Position 1 of a one-image list is past the end, so the viewer finishes at once.
        assertTrue(open(1, "a.png").isFinishing());
        Intent wall = new Intent(one, ImageWallActivity.class)
                .putExtra("strings", one.imageUrls).putExtra("position", 1);
        // The wall, given the same past-the-end position, also finishes at once.
        assertTrue(start(ImageWallActivity.class, wall).isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void undecodableImageShowsPlaceholder() throws Exception {
        // Written before open, which leaves existing files untouched, so the viewer gets text
        // instead of an image.
        write(tmp.newFile("bad.png"), "not an image");
        ImageViewerActivity viewer = open(0, "bad.png");
        waitLoaded(viewer);
        ImageView image = viewer.viewPager.getChildAt(0).findViewById(R.id.image);
        Bitmap placeholder = BitmapFactory.decodeResource(viewer.getResources(), R.drawable.bad_thumb);
        // The pixels must match the bad_thumb resource.
        assertTrue(((BitmapDrawable) image.getDrawable()).getBitmap().sameAs(placeholder));
        assertEquals(ImageView.ScaleType.FIT_CENTER, image.getScaleType());
    }

    /** The viewer as the Local tab starts it: the folder's images as local:/ addresses. */
    private ImageViewerActivity open(int position, String... names) throws Exception {
        String[] urls = new String[names.length];
        for (int i = 0; i < names.length; i++) {
            File f = new File(tmp.getRoot(), names[i]);
            // Only missing files get the PNG bytes, so a file a test wrote first keeps its
            // content.
            if (!f.exists()) {
                write(f, PNG);
            }
            urls[i] = "local:/" + f.getPath();
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageViewerActivity.class)
                .putExtra("strings", urls).putExtra("position", position);
        return start(ImageViewerActivity.class, intent);
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup takes the screen through create, start and resume and makes it visible.
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    private Dialog settings(ImageViewerActivity viewer) {
        viewer.findViewById(R.id.btn_image_setting).performClick();
        // The dialog appears only after the looper has run the click.
        idle();
        return ShadowDialog.getLatestDialog();
    }

    private ImageWallActivity wall(ImageViewerActivity viewer) {
        viewer.findViewById(R.id.btn_image_grid).performClick();
        // The started intent is only peeked, so wallTapGoesBackToThatImage can still take it later
        // with getNextStartedActivityForResult.
        Intent intent = shadowOf(viewer).peekNextStartedActivityForResult().intent;
        return start(ImageWallActivity.class, intent);
    }

    /**
     * Down and up at the same point 50 ms apart.
     */
    private static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void tapAndSettle(View view, float y) {
        tap(view, 10, y);
        // 400 ms lets the picker's step animation end before its value is read.
        advance(400);
    }

    private static void swipe(Activity activity, int dx) {
        long t = SystemClock.uptimeMillis();
        // The stroke is centred on x = 160, half of the 320 px frame width, at y = 200. For dx =
        // -200 it runs from 260 to 60 in five moves of 40 px.
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160 - dx / 2f, 200, 0));
        for (int i = 1; i <= 5; i++) {
            activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 160 - dx / 2f + dx * i / 5f, 200, 0));
        }
        // The finger lifts at the stroke's far end 60 ms after it went down.
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 160 + dx / 2f, 200, 0));
        frames(activity);
    }

    /** A second of drawn frames, which move a pager's smooth scroll along as a device's screen does. */
    private static void frames(Activity activity) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
        // 60 frames of 16 ms, just under one second.
        for (int i = 0; i < 60; i++) {
            advance(16);
            activity.getWindow().getDecorView().draw(canvas);
        }
    }

    /** Until every page of the pager has finished loading: its spinner gone. */
    private static void waitLoaded(ImageViewerActivity viewer) throws Exception {
        waitFor("loaded", () -> {
            for (int i = 0; i < viewer.viewPager.getChildCount(); i++) {
                // Only the pager's current child pages are checked, and a page counts as loaded
                // once its loading view is GONE.
                if (viewer.viewPager.getChildAt(i).findViewById(R.id.loading).getVisibility() != View.GONE) {
                    return false;
                }
            }
            return true;
        });
    }
}
