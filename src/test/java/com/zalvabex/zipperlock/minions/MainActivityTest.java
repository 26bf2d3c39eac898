/*
 * Robolectric tests for the settings screen MainActivity. Each row click or switch tap flips a
 * boolean in the "NAME_SHARED" preferences, updates the switches and the enabled state of the rows
 * that depend on it, and starts or stops LockService. start builds a fresh activity into the
 * shared field, and click, switchOf and the service checks read that field. Preferences persist
 * between start calls within one test, so a second start sees the first one's edits. With empty
 * preferences the lock, time and sound switches open on, and the PIN switch opens off.
 */
package com.zalvabex.zipperlock.minions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;

import com.kyleduo.switchbutton.SwitchButton;
import com.zalvabex.zipperlock.minions.service.LockService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow queues started and stopped service intents, and each getNext call removes one.
     * That is why tests clear the queue before the action they check.
     */
    private final ShadowApplication shadowApp = shadowOf(app);
    private final SharedPreferences prefs = app.getSharedPreferences("NAME_SHARED", Context.MODE_PRIVATE);
    private MainActivity activity;

    /** A person's tap: a touch down and up at the view's centre, dispatched to its window. */
    public static void tap(View v) {
        // getLocationInWindow fills the view's top-left corner in window coordinates. Adding half
        // the size gives the centre: a 60x40 view at (100, 200) is tapped at (130, 220).
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Dispatching from the root view makes the window hit-test the point, so the view's own
        // touch handling and its click listener both run, as they would for a finger.
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up comes 50 ms later at the same point, so the gesture counts as a tap, not a move.
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // A View delivers its click from runnables posted after the up. Idling the main looper for
        // the pressed-state duration lets them run before the test asserts.
        ShadowLooper.idleMainLooper(ViewConfiguration.getPressedStateDuration(), TimeUnit.MILLISECONDS);
    }

    private MainActivity start() {
        // Each call builds a new activity, so settings written earlier in the test are read back
        // on opening.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        return activity;
    }

    /**
     * performClick calls the click listener directly and skips touch dispatch, unlike tap.
     */
    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private SwitchButton switchOf(int id) {
        return activity.findViewById(id);
    }

    private Dialog answerPinDialog(String pin, int button) {
        // Works on whichever dialog was shown last, so it must follow the click that opens the PIN
        // dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.ed_pass)).setText(pin);
        dialog.findViewById(button).performClick();
        return dialog;
    }

    private void assertLockService(Intent intent, Boolean checkStart) {
        assertEquals(LockService.class.getName(), intent.getComponent().getClassName());
        if (checkStart != null) {
            // The default is the opposite of the expected value, so a missing extra fails. A null
            // checkStart skips the check, as stop intents are matched by component only.
            assertEquals(checkStart, intent.getBooleanExtra("check_start", !checkStart));
        }
    }

    @Test
    public void opening_showsStoredValuesStoresSizeAndStartsOrStopsLock() {
        start();
        assertTrue(switchOf(R.id.btn_lock_enable).isChecked());
        assertFalse(switchOf(R.id.btn_pin_lock).isChecked());
        assertTrue(switchOf(R.id.btn_time).isChecked());
        assertTrue(switchOf(R.id.btn_lock_sound).isChecked());
        // Opening measures the screen and stores both sides, so the lock can size itself without
        // an activity.
        assertTrue(prefs.getInt("Width", 0) > 0 && prefs.getInt("Height", 0) > 0);
        assertLockService(shadowApp.getNextStartedService(), false);

        // commit writes synchronously, so the next start reads these values.
        prefs.edit().putBoolean("DATACHECK", false).putBoolean("check_noti", false).putBoolean("sound", false).commit();
        start();
        assertFalse(switchOf(R.id.btn_lock_enable).isChecked());
        assertFalse(switchOf(R.id.btn_time).isChecked());
        assertFalse(switchOf(R.id.btn_lock_sound).isChecked());
        assertFalse(activity.findViewById(R.id.rl_pin_lock).isEnabled());
        // With the lock off, opening stops the service and queues no start.
        assertLockService(shadowApp.getNextStoppedService(), null);
        assertNull(shadowApp.getNextStartedService());
    }

    @Test
    public void lockRow_flipsLockAndTurningOffClearsPin() {
        // PIN protection is turned on first, so the test can show that turning the lock off also
        // clears it.
        prefs.edit().putBoolean("check_pass", true).commit();
        start();
        // This drops the start queued by opening, so the next entries come from the click.
        shadowApp.clearStartedServices();
        click(R.id.rl_lock_enable);
        assertFalse(prefs.getBoolean("DATACHECK", true));
        assertFalse(prefs.getBoolean("check_pass", true));
        assertFalse(switchOf(R.id.btn_lock_enable).isChecked());
        assertFalse(switchOf(R.id.btn_pin_lock).isChecked());
        assertFalse(activity.findViewById(R.id.rl_pin_lock).isEnabled());
        assertFalse(activity.findViewById(R.id.rl_change_pin).isEnabled());
        assertLockService(shadowApp.getNextStoppedService(), null);

        click(R.id.rl_lock_enable);
        assertTrue(prefs.getBoolean("DATACHECK", false));
        assertTrue(switchOf(R.id.btn_lock_enable).isChecked());
        assertTrue(activity.findViewById(R.id.rl_pin_lock).isEnabled());
        assertLockService(shadowApp.getNextStartedService(), false);
    }

    @Test
    public void pinRow_setsPinOnlyWithFourCharactersAndTurnsItOff() {
        start();
        click(R.id.rl_pin_lock);
        // Two characters are rejected: the dialog stays up, the field is emptied and no password
        // is stored.
        Dialog dialog = answerPinDialog("12", R.id.tv_done);
        assertTrue(dialog.isShowing());
        assertEquals("", ((EditText) dialog.findViewById(R.id.ed_pass)).getText().toString());
        assertFalse(prefs.contains("password"));

        answerPinDialog("1234", R.id.tv_done);
        assertFalse(dialog.isShowing());
        assertEquals("1234", prefs.getString("password", null));
        assertTrue(prefs.getBoolean("check_pass", false));
        assertTrue(switchOf(R.id.btn_pin_lock).isChecked());

        // While the PIN is on, clicking the row turns it off at once without a dialog.
        click(R.id.rl_pin_lock);
        assertFalse(prefs.getBoolean("check_pass", true));
        assertFalse(switchOf(R.id.btn_pin_lock).isChecked());

        click(R.id.rl_pin_lock);
        // Cancelling a new PIN dialog leaves protection off.
        dialog = answerPinDialog("", R.id.tv_cancel);
        assertFalse(dialog.isShowing());
        assertFalse(switchOf(R.id.btn_pin_lock).isChecked());
        assertFalse(prefs.getBoolean("check_pass", true));
    }

    @Test
    public void changePinRow_storesNewPinOnDoneOnly() {
        prefs.edit().putString("password", "1111").commit();
        start();
        click(R.id.rl_change_pin);
        // Cancel discards the typed value and keeps the old PIN.
        answerPinDialog("2222", R.id.tv_cancel);
        assertEquals("1111", prefs.getString("password", null));

        click(R.id.rl_change_pin);
        assertFalse(answerPinDialog("2222", R.id.tv_done).isShowing());
        assertEquals("2222", prefs.getString("password", null));
    }

    @Test
    public void timeAndSoundRows_flipTheirSettings() {
        start();
        click(R.id.rl_time);
        click(R.id.rl_lock_sound);
        assertFalse(prefs.getBoolean("check_noti", true));
        assertFalse(prefs.getBoolean("sound", true));
        assertFalse(switchOf(R.id.btn_time).isChecked());
        click(R.id.rl_time);
        assertTrue(prefs.getBoolean("check_noti", false));
        assertTrue(switchOf(R.id.btn_time).isChecked());
    }

    @Test
    public void switchTaps_flipTheirSettingOnce() {
        start();
        // A real tap reaches both the switch's own toggle and the app's handling. Each setting
        // must flip once, not twice back to its old value.
        tap(switchOf(R.id.btn_time));
        tap(switchOf(R.id.btn_lock_sound));
        assertFalse(switchOf(R.id.btn_time).isChecked());
        assertFalse(prefs.getBoolean("check_noti", true));
        assertFalse(switchOf(R.id.btn_lock_sound).isChecked());
        assertFalse(prefs.getBoolean("sound", true));

        // Tapping the PIN switch opens the same dialog as the row does.
        tap(switchOf(R.id.btn_pin_lock));
        answerPinDialog("1234", R.id.tv_done);
        assertTrue(switchOf(R.id.btn_pin_lock).isChecked());
        assertTrue(prefs.getBoolean("check_pass", false));

        tap(switchOf(R.id.btn_lock_enable));
        assertFalse(switchOf(R.id.btn_lock_enable).isChecked());
        assertFalse(prefs.getBoolean("DATACHECK", true));
    }

    @Test
    public void wallpaperAndBackgroundRows_openThePickers() {
        start();
        click(R.id.rl_select_wallpaper);
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageActivity.class.getName(), picker.getComponent().getClassName());
        assertTrue(picker.getBooleanExtra("KEy_image", false));
        click(R.id.rl_background);
        // The background row opens the same picker with the extra set to false.
        assertFalse(shadowOf(activity).getNextStartedActivity().getBooleanExtra("KEy_image", true));

        // back from a picker to this screen, the lock row still stops LockService
        click(R.id.rl_lock_enable);
        assertLockService(shadowApp.getNextStoppedService(), null);
    }

    @Test
    public void reviewRow_showsTheLockNow() {
        start();
        shadowApp.clearStartedServices();
        // This row starts the service with check_start true, which makes the lock view visible at
        // once, as LockServiceTest shows.
        click(R.id.rl_review);
        assertLockService(shadowApp.getNextStartedService(), true);
    }

    /**
     * Registers an activity that handles ACTION_VIEW for this uri, so that with activity checks
     * on, starting it succeeds.
     */
    private void resolves(String uri) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "store";
        info.activityInfo.name = "store.Page";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), info);
    }

    @Test
    public void rateRow_opensMarketThenWebPageThenToast() {
        String market = "market://details?id=" + app.getPackageName();
        String web = "http://play.google.com/store/apps/details?id=" + app.getPackageName();
        start();
        // With checks on, startActivity throws when nothing resolves, so the fallback paths are
        // exercised.
        shadowApp.checkActivities(true);
        click(R.id.rl_rate);
        // Neither the market uri nor the web uri resolves yet, so only the toast is left.
        assertEquals("unable to find market app", ShadowToast.getTextOfLatestToast());

        resolves(web);
        click(R.id.rl_rate);
        // The market uri still fails, so the web page is opened.
        assertEquals(web, shadowOf(activity).getNextStartedActivity().getDataString());

        resolves(market);
        click(R.id.rl_rate);
        // Once both resolve, the market uri is tried first and wins.
        assertEquals(market, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void backPress_asksForRatingUntilRated() {
        // With "rate" unset, back shows a rating dialog instead of only closing.
        start().onBackPressed();
        Dialog later = ShadowDialog.getLatestDialog();
        later.findViewById(R.id.btn_later).performClick();
        assertFalse(later.isShowing());
        assertTrue(activity.isFinishing());
        // "Later" closes the screen without recording a rating.
        assertEquals(0, prefs.getInt("rate", 0));

        start().onBackPressed();
        Dialog ok = ShadowDialog.getLatestDialog();
        ok.findViewById(R.id.btn_ok).performClick();
        // "OK" stores 1 under "rate" and opens the store page.
        assertEquals(1, prefs.getInt("rate", 0));
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("market://details"));
        assertTrue(activity.isFinishing());

        start().onBackPressed();
        // After rating, back finishes at once: no new dialog appears, so the latest one is still
        // the old one.
        assertSame(ok, ShadowDialog.getLatestDialog());
        assertTrue(activity.isFinishing());
    }
}
