/*
 * Robolectric tests for LockService and its boot and screen-on receiver. The service adds a lock
 * view as a window, and the tests drive it with touch events at heights measured in rows (screen
 * height divided by 11) and with keypad taps. setUp stores the screen size, registers media info
 * for the four sounds so their players can prepare, and records every player created. show starts
 * a service and keeps the newest window view in lock, which find, shown, touch and pull all read,
 * so show must come first in each test.
 */
package com.zalvabex.zipperlock.minions.service;

import static com.zalvabex.zipperlock.minions.MainActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvabex.zipperlock.minions.ImageActivity;
import com.zalvabex.zipperlock.minions.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LockServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("NAME_SHARED", Context.MODE_PRIVATE);
    /**
     * Indexed by digit value, so DIGITS[7] is the button for 7.
     */
    private static final int[] DIGITS = {R.id.btn_num0, R.id.btn_num1, R.id.btn_num2, R.id.btn_num3, R.id.btn_num4,
            R.id.btn_num5, R.id.btn_num6, R.id.btn_num7, R.id.btn_num8, R.id.btn_num9};
    /**
     * Players are kept in creation order, so the last entry is the most recent sound.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private int width, row;
    private View lock;

    @Before
    public void setUp() {
        DisplayMetrics screen = app.getResources().getDisplayMetrics();
        width = screen.widthPixels;
        // With integer division, a 1920-pixel screen gives 174-pixel rows.
        row = screen.heightPixels / 11;
        // These are the same keys MainActivity fills when it opens. They are written here because
        // no activity runs in these tests.
        prefs.edit().putInt("Width", width).putInt("Height", screen.heightPixels).commit();
        for (int sound : new int[]{R.raw.minion_sound1, R.raw.minion_sound2, R.raw.minion_sound3, R.raw.minion_sound4}) {
            // The shadow player needs media info for each data source before it can prepare one:
            // 200 ms long, with no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + sound),
                    new ShadowMediaPlayer.MediaInfo(200, 0));
        }
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    private List<View> windows() {
        // The shadow window manager lists the added views in the order they were added.
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    private ServiceController<LockService> show(boolean checkStart) {
        Intent intent = new Intent(app, LockService.class).putExtra("check_start", checkStart);
        // startCommand(0, 0) passes no flags and start id 0.
        ServiceController<LockService> service = Robolectric.buildService(LockService.class, intent).create().startCommand(0, 0);
        // Runs work the service posted, so the view is fully set up before it is inspected.
        ShadowLooper.idleMainLooper();
        // Windows from earlier show calls stay until their service is destroyed, so the newest one
        // is taken.
        lock = windows().get(windows().size() - 1);
        return service;
    }

    private View find(int id) {
        return lock.findViewById(id);
    }

    private int shown(int id) {
        View view = find(id);
        // The image may be set as an ImageView drawable or as a background, so whichever is
        // present is checked.
        return shadowOf(view instanceof ImageView && ((ImageView) view).getDrawable() != null
                ? ((ImageView) view).getDrawable() : view.getBackground()).getCreatedFromResId();
    }

    private void touch(int action, float y) {
        // Every touch is at the horizontal centre with event time 0. Only y varies.
        lock.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, width / 2f, y, 0));
    }

    /** Pulls the zipper from the top down to the given row and lets go. */
    private void pull(int toRow) {
        // Starts in the middle of the top row, where the zipper begins.
        touch(MotionEvent.ACTION_DOWN, row / 2f);
        // toRow * row + 1 lands just inside row toRow: with 174-pixel rows, row 8 is y 1393.
        touch(MotionEvent.ACTION_MOVE, toRow * row + 1);
        touch(MotionEvent.ACTION_UP, toRow * row + 1);
    }

    private void type(String digits) {
        for (char digit : digits.toCharArray()) {
            // Subtracting '0' turns the character into its index, so '3' taps DIGITS[3].
            tap(find(DIGITS[digit - '0']));
        }
    }

    @Test
    public void show_drawsChosenBackgroundZipperAndClockOnlyWhenAsked() {
        prefs.edit().putInt("image_wallpaper", 3).putInt("Imagebackground", R.drawable.b5).commit();
        show(true);
        assertEquals(View.VISIBLE, lock.getVisibility());
        assertEquals(R.drawable.b5, shown(R.id.img_background));
        // The zipper starts on frame 0 of the chosen set 3.
        assertEquals(ImageActivity.ImageZZ[3][0], shown(R.id.img_lock));
        assertEquals(View.VISIBLE, find(R.id.rl_time).getVisibility());
        assertEquals(View.GONE, find(R.id.rl_pass_word).getVisibility());
        assertFalse(find(R.id.tv_wrong).isShown());
        Calendar now = Calendar.getInstance();
        // The hour has no leading zero and the minutes have two digits, as in 9:05. The month gets
        // 1 added because Calendar.MONTH counts from 0 (March is 2).
        assertEquals(String.format("%d:%02d", now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE)),
                ((TextView) find(R.id.tv_time)).getText().toString());
        assertEquals(now.get(Calendar.DAY_OF_MONTH) + "-" + (now.get(Calendar.MONTH) + 1) + "-" + now.get(Calendar.YEAR),
                ((TextView) find(R.id.tv_date)).getText().toString());

        prefs.edit().putBoolean("check_noti", false).commit();
        // check_start false keeps the view hidden, and check_noti false removes the clock row.
        show(false);
        assertEquals(View.GONE, lock.getVisibility());
        assertEquals(View.GONE, find(R.id.rl_time).getVisibility());

        // With the lock disabled, the view stays hidden even when check_start asks to show it.
        prefs.edit().putBoolean("DATACHECK", false).commit();
        ServiceController<LockService> service = show(true);
        assertEquals(View.GONE, lock.getVisibility());
        int shownWindows = windows().size();
        // A second start command reuses the existing window, and destroy removes exactly one.
        service.startCommand(0, 1);
        assertEquals(shownWindows, windows().size());
        service.destroy();
        assertEquals(shownWindows - 1, windows().size());
    }

    @Test
    public void show_usesThePickedImageOrFallsBackToB2() {
        // A 2x2 PNG is registered as the content behind the uri, so the service has a real image
        // to decode.
        Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        // Background 0 tells the service to load image_store instead of a drawable.
        prefs.edit().putInt("Imagebackground", 0).putString("image_store", picked.toString()).commit();
        show(true);
        assertNotNull(find(R.id.img_background).getBackground());
        assertNotEquals(R.drawable.b2, shown(R.id.img_background));

        // When the stored uri can't be read, the background falls back to b2.
        prefs.edit().putString("image_store", "file:///no/such/image.png").commit();
        show(true);
        assertEquals(R.drawable.b2, shown(R.id.img_background));
    }

    @Test
    public void pull_unlocksFromRowEightWithASound() {
        show(true);
        touch(MotionEvent.ACTION_DOWN, row / 2f);
        touch(MotionEvent.ACTION_MOVE, 3 * row + 1);
        // Dragging to row 3 shows frame 3 of set 0, so the frame follows the row under the finger.
        assertEquals(ImageActivity.ImageZZ[0][3], shown(R.id.img_lock));
        // Releasing at row 8 unlocks, hides the view and starts the newest sound.
        touch(MotionEvent.ACTION_UP, 8 * row + 1);
        assertEquals(View.GONE, lock.getVisibility());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(players.size() - 1).getState());

        // With sound off, unlocking still works, but the newest player is never started.
        prefs.edit().putBoolean("sound", false).commit();
        show(true);
        pull(9);
        assertEquals(View.GONE, lock.getVisibility());
        assertNotEquals(ShadowMediaPlayer.State.STARTED, players.get(players.size() - 1).getState());
    }

    @Test
    public void pull_releasedHigherOrStartedAwayFromTheTop_keepsTheLock() {
        show(true);
        // Releasing at row 7 is too high: the lock stays and the zipper springs back to frame 0.
        pull(7);
        assertEquals(View.VISIBLE, lock.getVisibility());
        assertEquals(ImageActivity.ImageZZ[0][0], shown(R.id.img_lock));

        // A down at x 1, far from the centre, does not grab the zipper, so later moves don't
        // change the frame or unlock.
        lock.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, row / 2f, 0));
        touch(MotionEvent.ACTION_MOVE, 5 * row + 1);
        assertEquals(ImageActivity.ImageZZ[0][0], shown(R.id.img_lock));
        touch(MotionEvent.ACTION_UP, 9 * row + 1);
        assertEquals(View.VISIBLE, lock.getVisibility());
    }

    @Test
    public void pin_unlocksOnlyWithTheStoredPin() {
        prefs.edit().putBoolean("check_pass", true).putString("password", "1234").commit();
        show(true);
        assertEquals(View.VISIBLE, find(R.id.rl_pass_word).getVisibility());
        // The keypad is visible but disabled until the zipper is pulled.
        assertFalse(find(R.id.rl_pass_word).isEnabled());
        // With a PIN set, a pull to row 8 no longer unlocks.
        pull(8);
        assertEquals(View.VISIBLE, lock.getVisibility());
        // Touching row 11 without dragging from the top does not enable the keypad.
        touch(MotionEvent.ACTION_DOWN, 11 * row + 1);
        touch(MotionEvent.ACTION_UP, 11 * row + 1);
        assertFalse(find(R.id.rl_pass_word).isEnabled());

        // Only a pull all the way to row 11 enables the keypad and shows cancel.
        pull(11);
        assertTrue(find(R.id.rl_pass_word).isEnabled());
        assertTrue(find(R.id.img_cancle).isShown());
        type("567");
        // Three digits light three dots and leave the fourth off.
        assertEquals(R.drawable.signal_on, shown(R.id.img_pw3));
        assertEquals(R.drawable.signal_off, shown(R.id.img_pw4));
        type("8");
        // A wrong fourth digit clears the dots and shows the error, and the lock stays up. The
        // error hides again within 2 seconds.
        assertEquals(R.drawable.signal_off, shown(R.id.img_pw1));
        assertTrue(find(R.id.tv_wrong).isShown());
        assertEquals(View.VISIBLE, lock.getVisibility());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertFalse(find(R.id.tv_wrong).isShown());

        // Cancel resets the zipper and disables the keypad again.
        tap(find(R.id.img_cancle));
        assertEquals(ImageActivity.ImageZZ[0][0], shown(R.id.img_lock));
        assertFalse(find(R.id.rl_pass_word).isEnabled());
        assertFalse(find(R.id.img_cancle).isShown());

        pull(11);
        type("1234");
        assertEquals(View.GONE, lock.getVisibility());
    }

    @Test
    public void receiver_startsTheLockOnBootAndScreenOn() {
        // The boot broadcast starts the service with check_start true.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(app).getNextStartedService().getBooleanExtra("check_start", false));

        // A service instance is created before the screen broadcasts are sent.
        show(false);
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        // Screen-off starts nothing, while screen-on starts the service with check_start true.
        assertNull(shadowOf(app).getNextStartedService());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LockService.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("check_start", false));
    }
}
