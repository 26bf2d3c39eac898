/*
 * After turning off the system keyguard, shows a full-screen portrait lock overlay as a system
 * window each time the service is started. onStartCommand reloads the settings from shared
 * preferences, rebuilds the overlay and attaches a drag handler to the lock image. A drag that
 * starts in the top strip and is released low enough hides the overlay, or, when a PIN is set,
 * reveals the keypad. The keypad collects four digits, compares them with the stored PIN and hides
 * the overlay on a match. A screen receiver registered in onCreate keeps starting the service, and
 * onDestroy unregisters it and removes the window.
 */
package com.zalvabex.zipperlock.minions.service;

import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvabex.zipperlock.minions.ImageActivity;
import com.zalvabex.zipperlock.minions.R;
import com.zalvabex.zipperlock.minions.object.CommonVL;
import com.zalvabex.zipperlock.minions.object.ViewLock;
import com.zalvabex.zipperlock.minions.reciever.LockReciever;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Random;

public class LockService extends Service {
    private SharedPreferences sharedPreferences;
    private WindowManager mWindow;
    private LayoutParams params;
    private LayoutInflater inflater;
    private View mview;
    private ViewLock myViewLock;
    private TextView btn_num;
    private ImageView img_lock, img_pw1, img_pw2, img_pw3,
            img_pw4, img_background, img_cancle;
    /**
     * Touch coordinates in the lock image's own space; only the down position and the current band
     * drive the logic.
     */
    private float x_down, y_down, x_move, y_move, x_up, y_up;
    /**
     * Set on ACTION_DOWN when the touch starts in the top handle area; move events only change the
     * frame while it is true, and release without it never unlocks.
     */
    private boolean scroll = false;
    /**
     * Band the finger is in, with the stored height split into eleven bands from the top; it also
     * selects the zipper frame.
     */
    private int index;
    private TextView tv_date, tv_time, tv_wrong;
    private RelativeLayout rl_pass_word, rl_time;
    /**
     * Replaced with the real views in initViewPassword, in the same order as id_imgPass.
     */
    private ImageView[] imgPass = {img_pw1, img_pw2, img_pw3, img_pw4};
    private int[] id_imgPass = {R.id.img_pw1, R.id.img_pw2, R.id.img_pw3, R.id.img_pw4};
    /**
     * Keypad button ids in digit order; the digit that gets appended comes from each button's
     * text, not from its position here.
     */
    private int[] btnNum = {R.id.btn_num0, R.id.btn_num1, R.id.btn_num2, R.id.btn_num3, R.id.btn_num4, R.id.btn_num5, R.id.btn_num6, R.id.btn_num7, R.id.btn_num8, R.id.btn_num9};
    private boolean check_pass = false;
    /**
     * pass holds the digits typed so far, and strPass holds the stored PIN.
     */
    private String pass = "", strPass = "";
    /**
     * width and height come from preferences, not from the view; while either is zero the drag
     * handler ignores every touch. indexWallpaper picks the row of ImageActivity.ImageZZ used for
     * lock frames.
     */
    private int width, height, indexWallpaper = 0;
    private Context context;
    /**
     * Zero means a user-chosen image stored as a content URI; any other value is used as a
     * drawable resource id.
     */
    private int Image_BG = 0;
    private boolean check_sound = true;
    /**
     * getSound picks one of these four clips at random on each start.
     */
    private int sound[] = {R.raw.minion_sound1, R.raw.minion_sound2, R.raw.minion_sound3, R.raw.minion_sound4};
    private MediaPlayer mPlayer;
    private boolean check_enable = true;
    /**
     * Copied from the start extra; the overlay is shown only when both this and check_enable are
     * true.
     */
    boolean start = false;
    private LockReciever mReceiver;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Screen on and off broadcasts reach only receivers registered at runtime, so the receiver
        // is attached here for the service's lifetime and detached in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_BOOT_COMPLETED);
        mReceiver = new LockReciever();
        registerReceiver(mReceiver, filter);
    }

    private void getImageWallPaper() {
        indexWallpaper = sharedPreferences.getInt(CommonVL.IMAGE_WALLPAPER, 0);
    }

    private void getWidthHieght() {
        width = sharedPreferences.getInt(CommonVL.WIDTH, 0);
        height = sharedPreferences.getInt(CommonVL.HEIGHT, 0);
    }

    private void getImageBackground() {
        // Defaults to the second built-in background when nothing has been saved.
        Image_BG = sharedPreferences.getInt(CommonVL.IMAGE_BACKGROUND, ImageActivity.Image_BG[1]);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void initViewService() {
        img_background = mview.findViewById(R.id.img_background);
        tv_wrong = mview.findViewById(R.id.tv_wrong);
        // A zero background id means the saved content URI is used; if the URI cannot be opened,
        // the default built-in background is shown instead.
        if (Image_BG == 0) {
            String strUri = sharedPreferences.getString(CommonVL.IMAGE_BACKGROUND_STORE, "");
            Uri uri = Uri.parse(strUri);
            InputStream inputStream = null;
            try {
                inputStream = getContentResolver().openInputStream(uri);
                img_background.setBackground(Drawable.createFromStream(inputStream, uri.toString()));
            } catch (FileNotFoundException e) {
                img_background.setBackground(getResources().getDrawable(ImageActivity.Image_BG[1]));
            } finally {
                // The stream is closed whether decoding worked or not; a failure while closing is
                // ignored.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                    }
                }
            }

        } else {
            img_background.setBackgroundResource(Image_BG);
        }
        img_background.setEnabled(false);
        img_lock = mview.findViewById(R.id.img_lock);
        // Column 0 of the chosen row is the frame shown at rest; the drag handler swaps in other
        // columns by band.
        img_lock.setBackgroundResource(ImageActivity.ImageZZ[indexWallpaper][0]);
        img_lock.setEnabled(true);
        rl_time = mview.findViewById(R.id.rl_time);
        tv_time = mview.findViewById(R.id.tv_time);
        tv_date = mview.findViewById(R.id.tv_date);
        img_cancle = mview.findViewById(R.id.img_cancle);
        // The cancel button appears only once a drag has revealed the keypad.
        img_cancle.setVisibility(View.GONE);
        mview.setVisibility(View.VISIBLE);
    }

    private void initService() {
        // Each start removes the previous overlay before inflating a new one, so repeated starts
        // do not stack windows.
        if (mview != null) {
            mWindow.removeView(mview);
        }
        myViewLock = new ViewLock(this);
        inflater = LayoutInflater.from(this);
        // Inflating with myViewLock as the root attaches the layout to it and returns that root,
        // so mview and myViewLock are the same view.
        mview = inflater.inflate(R.layout.layout_lock, myViewLock);
        mWindow = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        params = new LayoutParams();
        params.gravity = Gravity.CENTER;
        params.width = LayoutParams.MATCH_PARENT;
        params.height = LayoutParams.MATCH_PARENT;
        //fix portrail screen
        params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        // Cho phep click
        params.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                WindowManager.LayoutParams.FLAG_FULLSCREEN |
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_TOUCHABLE_WHEN_WAKING |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // Together with the window flags above, which keep the screen on and let the window extend
        // under the bars without taking key focus, these flags hide the status and navigation
        // bars.
        int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        mview.setSystemUiVisibility(uiOptions);
        // Places the window above ordinary app windows; adding this window type needs the overlay
        // permission, otherwise addView throws.
        params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        params.format = PixelFormat.TRANSPARENT;
        mWindow.addView(mview, params);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Preferences are reloaded on every start, so changes made in settings take effect at the
        // next screen-on.
        sharedPreferences = getSharedPreferences(CommonVL.DATANAME, MODE_PRIVATE);
        getWidthHieght();
        context = this;
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        KeyguardManager.KeyguardLock lock = keyguardManager.newKeyguardLock("keyguard");
        // Turns off the system keyguard, so this overlay is the only lock shown.
        lock.disableKeyguard();
        initService();
        check_enable = sharedPreferences.getBoolean(CommonVL.NAME_LOCK_ENABLE, true);
        // A sticky restart delivers a null intent, and in that case the previous start value is
        // kept.
        if (intent != null) {
            start = intent.getBooleanExtra(CommonVL.CHECK_START, false);
        }
        // These settings have to be loaded before initViewService and initViewPassword, which read
        // indexWallpaper, Image_BG and the PIN fields.
        getImageWallPaper();
        getImageBackground();
        getSound();
        initViewService();
        initViewPassword();
        getTime();
        img_lock.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if ((width != 0) && (height != 0)) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            x_down = event.getX();
                            y_down = event.getY();
                            // A drag starts only inside the top band and the middle two fifths of
                            // the width; for example, a width of 1080 gives x strictly between 324
                            // and 756.
                            if ((y_down < (height / 11)) && (x_down > (width / 2 - (width / 5))) && (x_down < (width / 2 + (width / 5)))) {
                                scroll = true;
                            } else {
                                scroll = false;
                            }
                            break;
                        }
                        case MotionEvent.ACTION_UP: {
                            x_up = event.getX();
                            y_up = event.getY();
                            img_cancle.setVisibility(View.GONE);
                            // Bands are whole numbers: with a height of 1920 each band is 174
                            // pixels, so a release at y=1500 gives index 8.
                            index = (int) (y_up / (height / 11));
                            // check passwor
                            if (check_pass) {
                                // With a PIN set, only a release in band 11 reveals the keypad
                                // (for a height of 1920 that is y from 1914); the cancel button
                                // then restores the rest frame and disables the pad.
                                if (scroll && index == 11) {
                                    img_lock.setEnabled(false);
                                    rl_pass_word.setEnabled(true);
                                    img_cancle.setVisibility(View.VISIBLE);
                                    img_cancle.setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            img_cancle.setVisibility(View.GONE);
                                            img_lock.setBackgroundResource(ImageActivity.ImageZZ[indexWallpaper][0]);
                                            img_lock.setEnabled(true);
                                            rl_pass_word.setEnabled(false);
                                        }
                                    });
                                }

                            } else {
                                // Without a PIN, a release at band 8 or lower hides the overlay,
                                // empties the container and plays a sound if sound is on.
                                if (scroll && index >= 8) {
                                    mview.setVisibility(View.GONE);
                                    myViewLock.removeAllViews();
                                    if (check_sound) {
                                        startSound();
                                    }
                                }
                            }
                            // enable image lock
                            if (index != 11) {
                                img_lock.setEnabled(true);
                                rl_pass_word.setEnabled(false);
                                img_lock.setBackgroundResource(ImageActivity.ImageZZ[indexWallpaper][0]);
                            }
                            break;
                        }
                        case MotionEvent.ACTION_MOVE: {
                            x_move = event.getX();
                            y_move = event.getY();
                            if (scroll) {
                                // While dragging, the frame shown follows the finger's band, which
                                // is used directly as the column index into ImageZZ.
                                index = (int) (y_move / (height / 11));
                                img_lock.setBackgroundResource(ImageActivity.ImageZZ[indexWallpaper][index]);
                            }
                            break;
                        }
                    }
                }
                return true;
            }
        });
        // The overlay stays hidden unless the lock is enabled in settings and the start carried
        // the start flag, as the receiver's intents do.
        if (check_enable && start) {
            mview.setVisibility(View.VISIBLE);
        } else {
            mview.setVisibility(View.GONE);
        }
        // Asks the system to recreate the service if it is killed.
        return START_STICKY;
    }

    private void getSound() {
        check_sound = sharedPreferences.getBoolean(CommonVL.CHECK_SOUND, true);
        Random random = new Random();
        // Before creating the new clip, any earlier player is released, so at most one player is
        // held at a time.
        int rd = random.nextInt(4);
        if (mPlayer != null) {
            mPlayer.release();
        }
        mPlayer = MediaPlayer.create(this, sound[rd]);
    }

    private void startSound() {
        mPlayer.start();
        // After half a second the clip is stopped, the player released and the field cleared;
        // getSound creates a new player on the next start.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPlayer.stop();
                mPlayer.release();
                mPlayer = null;
            }
        }, 500);
    }

    private void getTime() {
        // The clock panel is shown by default; the time is set once per start and is not updated
        // afterwards.
        boolean check = sharedPreferences.getBoolean(CommonVL.CHECK_TIME, true);
        if (check) {
            rl_time.setVisibility(View.VISIBLE);
        } else {
            rl_time.setVisibility(View.GONE);
        }
        setTime();
    }

    private void setTime() {
        Calendar c = Calendar.getInstance();
        int day = c.get(Calendar.DAY_OF_MONTH);
        int month = c.get(Calendar.MONTH);
        int year = c.get(Calendar.YEAR);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        // Pads the minutes to two digits, for example 9:05 rather than 9:5; the hours are not
        // padded.
        if (minute < 10) {
            tv_time.setText(hour + ":" + 0 + minute);
        } else {
            tv_time.setText(hour + ":" + minute);
        }
        // Calendar.MONTH is zero-based
        tv_date.setText(day + "-" + (month + 1) + "-" + year);
    }

    private void initViewPassword() {
        check_pass = sharedPreferences.getBoolean(CommonVL.CHECK_PASS, false);
        strPass = sharedPreferences.getString(CommonVL.PASSWORD, "");
        // The typed digits are cleared on every start.
        pass = "";
        rl_pass_word = mview.findViewById(R.id.rl_pass_word);
        for (int i = 0; i < imgPass.length; i++) {
            imgPass[i] = mview.findViewById(id_imgPass[i]);
            imgPass[i].setImageResource(R.drawable.signal_off);
        }
        for (int i : btnNum) {
            btn_num = mview.findViewById(i);
            // Each button appends its own label and lights the next dot; on the fourth digit the
            // entry is compared with the stored PIN.
            btn_num.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pass = pass + ((TextView) v).getText().toString();
                    // pass.length() - 1 is the dot for the digit just typed, so the first digit
                    // lights dot 0.
                    imgPass[pass.length() - 1].setImageResource(R.drawable.signal_on);
                    if (pass.length() == 4) {
                        if (pass.equals(strPass)) {
                            mview.setVisibility(View.GONE);
                            myViewLock.removeAllViews();
                            if (check_sound) {
                                startSound();
                            }
                        } else {
                            // A wrong PIN turns off all four dots and clears the typed digits,
                            // then shows the wrong-PIN text for two seconds.
                            for (ImageView view : imgPass) {
                                view.setImageResource(R.drawable.signal_off);
                                pass = "";
                            }
                            tv_wrong.setVisibility(View.VISIBLE);
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    tv_wrong.setVisibility(View.INVISIBLE);
                                }
                            }, 2000);
                        }
                    }
                }
            });
        }
        // With a PIN set, the keypad is visible but disabled until a drag reveals it.
        if (check_pass) {
            rl_pass_word.setVisibility(View.VISIBLE);
            rl_pass_word.setEnabled(false);
        } else {
            rl_pass_word.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreate; the overlay root is removed only if one was
        // built.
        unregisterReceiver(mReceiver);
        if (myViewLock != null) {
            myViewLock.removeAllViews();
            mWindow.removeView(myViewLock);
        }
    }
}
