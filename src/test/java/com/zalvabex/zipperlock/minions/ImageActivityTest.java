/*
 * Robolectric tests for ImageActivity, which shows a grid of wallpaper sets or backgrounds
 * depending on a boolean extra, stores the tapped choice in the "NAME_SHARED" preferences, and
 * then reopens MainActivity and finishes. Each test must call open first, because it sets the
 * activity and grid fields that assertTiles and assertBackToSettings read. Taps go through
 * MainActivityTest.tap, so they are real touch events routed through the window rather than direct
 * listener calls.
 */
package com.zalvabex.zipperlock.minions;

import static com.zalvabex.zipperlock.minions.MainActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ImageActivityTest {
    /**
     * The tests assert on values the activity writes under this store name, so both sides must use
     * the same name.
     */
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences("NAME_SHARED", Context.MODE_PRIVATE);
    private ImageActivity activity;
    private GridView grid;

    private void open(boolean wallpaper) {
        // The extra "KEy_image" picks the mode: true lists wallpaper sets, and false lists
        // backgrounds with the gallery tile first.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageActivity.class).putExtra("KEy_image", wallpaper);
        // setup() runs create, start and resume, so the grid is laid out and has child views
        // before any assertion.
        activity = Robolectric.buildActivity(ImageActivity.class, intent).setup().get();
        grid = activity.findViewById(R.id.gv_image);
    }

    /** The grid shows each of the given drawables as a tile a finger can hit. */
    private void assertTiles(int... tiles) {
        // This is 48dp converted to pixels: density 1.0 gives 48 and density 2.0 gives 96.
        int finger = (int) (48 * activity.getResources().getDisplayMetrics().density);
        // Comparing the child count means every tile must be laid out at once, not merely exist in
        // the adapter.
        assertEquals(tiles.length, grid.getChildCount());
        for (int i = 0; i < tiles.length; i++) {
            ImageView tile = (ImageView) grid.getChildAt(i);
            assertTrue(tile.isShown() && tile.getWidth() >= finger && tile.getHeight() >= finger);
            // getCreatedFromResId returns the resource the tile's drawable was loaded from, so
            // this checks the exact image and not just that one is set.
            assertEquals(tiles[i], shadowOf(tile.getDrawable()).getCreatedFromResId());
        }
    }

    private void assertBackToSettings() {
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wallpaperPicker_storesTheTappedSet() {
        // Each wallpaper set is a row of frames, and its tile shows frame 0.
        int[] firstFrames = new int[ImageActivity.ImageZZ.length];
        for (int i = 0; i < firstFrames.length; i++) {
            firstFrames[i] = ImageActivity.ImageZZ[i][0];
        }
        open(true);
        assertTiles(firstFrames);
        tap(grid.getChildAt(5));
        // For wallpapers the position itself (5) is stored, not a drawable id.
        assertEquals(5, prefs.getInt("image_wallpaper", -1));
        assertEquals("Select Image Success", ShadowToast.getTextOfLatestToast());
        assertBackToSettings();
    }

    @Test
    public void backgroundPicker_storesTheTappedDrawable() {
        open(false);
        assertTiles(ImageActivity.Image_BG);
        tap(grid.getChildAt(2));
        // For backgrounds the tapped drawable's id is stored, unlike the wallpaper index.
        assertEquals(R.drawable.b1, prefs.getInt("Imagebackground", -1));
        assertBackToSettings();
    }

    @Test
    public void galleryTile_picksAnImageAndKeepsItsUri() {
        open(false);
        tap(grid.getChildAt(0));
        // Stores 0, which LockServiceTest treats as "use the picked image at image_store".
        assertEquals(0, prefs.getInt("Imagebackground", -1));
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        // The result is matched by request code 1.
        assertEquals(1, pick.requestCode);

        // Both a cancel and an OK with no data must be ignored: the activity stays open and no uri
        // is written.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, null);
        assertFalse(activity.isFinishing());
        assertFalse(prefs.contains("image_store"));

        Uri picked = Uri.parse("content://media/external/images/media/7");
        // Only a result that carries a uri stores its string and returns to settings.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(picked.toString(), prefs.getString("image_store", null));
        assertBackToSettings();
    }

    @Test
    public void back_returnsToSettings() {
        open(true);
        tap(activity.findViewById(R.id.tv_back));
        assertBackToSettings();
    }
}
