/*
 * Settings screen for the lock. onCreate saves the screen size, binds the views, restores the
 * switches from preferences, and starts or stops LockService to match "DATACHECK". Most taps go
 * through one onClick switch on the view ID. The lock toggles start or stop the service. The PIN
 * toggles open a dialog that accepts a 4-character password. The wallpaper and background rows
 * open ImageActivity with "KEy_image" set to true or false. The back key shows a rate dialog until
 * "rate" is set to 1, and then simply finishes.
 */
package com.zalvabex.zipperlock.minions;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kyleduo.switchbutton.SwitchButton;
import com.lib.rose.hope.comon.ConnectionNet;
import com.zalvabex.zipperlock.minions.reciever.LockReciever;
import com.zalvabex.zipperlock.minions.service.LockService;

/**
 * Settings screen. Switch states persist in "NAME_SHARED" under "DATACHECK", "check_pass",
 * "check_noti" and "sound". Each row and its switch share one onClick handler;
 * the switches are not focusable, so a tap on one reaches its row.
 */
public class MainActivity extends Activity implements OnCheckedChangeListener, OnClickListener {
    /**
     * A single LockService intent shared by callReceiver. Its "check_start" extra is rewritten on
     * each start.
     */
    private Intent intent;
    private LockReciever mReceiver;
    private RelativeLayout rl_lock_enable, rl_pin_lock, rl_change_pin, rl_select_wallpaper, rl_background, rl_time, rl_lock_sound, rl_review, rl_rate;
    private SwitchButton btn_lock_enable, btn_time, btn_lock_sound;
    private SwitchButton btn_pin_lock;
    private SharedPreferences.Editor editor;
    /**
     * The target lock or PIN state that the switch-tap cases in onClick compute from the current
     * switch state. Parameters with the same name shadow it in the helper methods.
     */
    private boolean isChecked = false;
    private SharedPreferences sharedPreferences;
    private IntentFilter filter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ConnectionNet.runSer(MainActivity.this);
        intent = new Intent(MainActivity.this, LockService.class);
        mReceiver = new LockReciever();
        sharedPreferences = getSharedPreferences("NAME_SHARED", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        // This order matters: editor must exist before getWidthHieght writes, and the views must
        // be bound before checkData sets the switches.
        getWidthHieght();
        findViewById();
        checkData();
    }

    /**
     * Saves the screen size in pixels as "Width" and "Height". It does so only when both are
     * nonzero, so a zero reading keeps the earlier values.
     */
    private void getWidthHieght() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int height = metrics.heightPixels;
        int width = metrics.widthPixels;
        if (height != 0 && width != 0) {
            editor.putInt("Width", width);
            editor.putInt("Height", height);
            editor.commit();
        }
    }

    private void checkData() {

        // The default is true, so on first launch the lock shows as enabled and the service is
        // started.
        boolean check_lock_enable = sharedPreferences.getBoolean("DATACHECK", true);
        btn_lock_enable.setChecked(check_lock_enable);
        // This runs on every onCreate, so each time the screen is created the service is started
        // or stopped again to match the saved flag.
        callReceiver(check_lock_enable);
        // This only disables the PIN rows. They are re-enabled later only through the lock-enable
        // cases in onClick.
        if (check_lock_enable == false) {
            rl_change_pin.setEnabled(false);
            btn_pin_lock.setEnabled(false);
            rl_pin_lock.setEnabled(false);
        }

        boolean check_pass = sharedPreferences.getBoolean("check_pass", false);
        btn_pin_lock.setChecked(check_pass);

        boolean check_time = sharedPreferences.getBoolean("check_noti", true);
        btn_time.setChecked(check_time);

        boolean ckeck_sound = sharedPreferences.getBoolean("sound", true);
        btn_lock_sound.setChecked(ckeck_sound);


    }

    /**
     * With true, LockService is started with "check_start" set to false. With false, it is
     * stopped. Starting an already running service delivers a new start command to it.
     */
    private void callReceiver(boolean check) {
        if (check) {
            intent.putExtra("check_start", false);
            startService(intent);

        } else {
            stopService(intent);

        }
    }

    private void findViewById() {
        btn_lock_enable = findViewById(R.id.btn_lock_enable);
        btn_pin_lock = findViewById(R.id.btn_pin_lock);
        btn_time = findViewById(R.id.btn_time);
        btn_lock_sound = findViewById(R.id.btn_lock_sound);
        rl_rate = findViewById(R.id.rl_rate);
        btn_lock_enable.setOnClickListener(this);
        btn_lock_sound.setOnClickListener(this);
        btn_time.setOnClickListener(this);
        btn_pin_lock.setOnClickListener(this);
        rl_lock_enable = findViewById(R.id.rl_lock_enable);
        rl_pin_lock = findViewById(R.id.rl_pin_lock);
        rl_change_pin = findViewById(R.id.rl_change_pin);
        rl_select_wallpaper = findViewById(R.id.rl_select_wallpaper);
        rl_background = findViewById(R.id.rl_background);
        rl_time = findViewById(R.id.rl_time);
        rl_lock_sound = findViewById(R.id.rl_lock_sound);
        rl_review = findViewById(R.id.rl_review);
        // The preview row starts LockService with "check_start" set to true, whatever "DATACHECK"
        // holds.
        rl_review.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, LockService.class);
                intent.putExtra("check_start", true);
                startService(intent);


            }
        });
        rl_lock_enable.setOnClickListener(this);
        rl_pin_lock.setOnClickListener(this);
        rl_change_pin.setOnClickListener(this);
        rl_select_wallpaper.setOnClickListener(this);
        rl_background.setOnClickListener(this);
        rl_time.setOnClickListener(this);
        rl_lock_sound.setOnClickListener(this);
        rl_rate.setOnClickListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        buttonView.getId();
    }

    /**
     * Makes the lock switch and "DATACHECK" agree with the value passed in. When the lock is
     * turned off, setPass(false) also clears "check_pass" and commits.
     */
    private void setEnableLock(boolean isChecked) {

        btn_lock_enable.setChecked(isChecked);
        editor.putBoolean("DATACHECK", isChecked);
        editor.commit();
        if (isChecked == false) {
            setPass(isChecked);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * With true, a dialog opens and nothing is saved until Done receives exactly 4 characters.
     * With false, "check_pass" is cleared at once, but the saved "password" is left as it is.
     */
    private void setPass(boolean isChecked) {
        if (isChecked) {
            final Dialog dialog = new Dialog(MainActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.layout_chang_pin);
            dialog.setCancelable(false);
            final EditText ed_pass = dialog.findViewById(R.id.ed_pass);
            TextView tv_cancel = dialog.findViewById(R.id.tv_cancel);
            TextView tv_done = dialog.findViewById(R.id.tv_done);

            tv_cancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Cancel turns the PIN switch off and also disables it and the change-PIN row,
                    // so the PIN switch stays unusable until the row toggle in onClick enables it
                    // again.
                    btn_pin_lock.setChecked(false);
                    rl_change_pin.setEnabled(false);
                    btn_pin_lock.setEnabled(false);
                }
            });
            tv_done.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The length must be exactly 4. Any other length, for example 3 characters,
                    // empties the field and leaves the dialog open.
                    if (ed_pass.getText().toString().length() == 4) {

                        editor.putString("password", ed_pass.getText().toString());
                        editor.commit();
                        btn_pin_lock.setChecked(true);
                        editor.putBoolean("check_pass", true);
                        editor.commit();
                        dialog.dismiss();
                        Toast.makeText(MainActivity.this, "Setting password success!", Toast.LENGTH_SHORT).show();
                        rl_change_pin.setEnabled(true);
                        btn_pin_lock.setEnabled(true);

                    } else {
                        ed_pass.setText("");
                    }
                }
            });
            dialog.show();
        } else {
            btn_pin_lock.setChecked(isChecked);
            editor.putBoolean("check_pass", isChecked);
            editor.commit();
        }
        // This runs right after dialog.show(), before the user answers. With true, the change-PIN
        // row is therefore enabled while the dialog is still open, and Cancel disables it again.
        rl_change_pin.setEnabled(isChecked);


    }

    @Override
    public void onBackPressed() {
        // This replaces the editor field with a new editor for the same file, and later writes
        // from this screen use it.
        SharedPreferences sharedPreferences = getSharedPreferences("NAME_SHARED", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        // "rate" becomes 1 only through OK. Later only closes the screen, so the dialog shows
        // again on the next back press.
        int checkFirst = sharedPreferences.getInt("rate", 0);
        if (checkFirst == 0) {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.layout_rate);
            Button btn_ok = dialog.findViewById(R.id.btn_ok);
            btn_ok.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    editor.putInt("rate", 1);
                    editor.commit();
                    launchMarket();
                    finish();
                }
            });
            Button btn_later = dialog.findViewById(R.id.btn_later);
            btn_later.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    finish();
                }
            });
            dialog.show();
        } else {
            finish();
        }
    }

    /**
     * Tries the market: scheme first and falls back to the web store URL when no app handles it.
     * If both fail, only a toast is shown.
     */
    public void launchMarket() {
        Uri uri = Uri.parse("market://details?id=" + this.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + this.getPackageName())));
            } catch (Exception ee) {
                Toast.makeText(this, "unable to find market app", Toast.LENGTH_SHORT).show();
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.rl_lock_enable:
                // The row toggle inverts the current switch. Turning the lock off also clears
                // "check_pass" in the same commit and unchecks the PIN switch. Turning it on
                // re-enables the PIN row, and enables the change-PIN row only if the PIN switch is
                // still on.
                if (btn_lock_enable.isChecked()) {
                    callReceiver(false);
                    btn_lock_enable.setChecked(false);
                    editor.putBoolean("DATACHECK", false);
                    editor.putBoolean("check_pass", false);
                    editor.commit();
                    rl_pin_lock.setEnabled(false);
                    rl_change_pin.setEnabled(false);
                    btn_pin_lock.setChecked(false);
                } else {
                    callReceiver(true);
                    btn_lock_enable.setChecked(true);
                    editor.putBoolean("DATACHECK", true);
                    editor.commit();
                    rl_pin_lock.setEnabled(true);
                    rl_change_pin.setEnabled(btn_pin_lock.isChecked());
                }
                break;
            case R.id.btn_lock_enable:
                // This mirrors the row case above. The "check_pass" write here is not committed
                // until setEnableLock commits.
                if (btn_lock_enable.isChecked()) {
                    isChecked = false;

                    rl_pin_lock.setEnabled(false);
                    rl_change_pin.setEnabled(false);
                    btn_pin_lock.setChecked(false);
                    editor.putBoolean("check_pass", false);
                } else {
                    isChecked = true;
                    rl_pin_lock.setEnabled(true);
                    rl_change_pin.setEnabled(btn_pin_lock.isChecked());
                }
                callReceiver(isChecked);
                setEnableLock(isChecked);
                break;
            case R.id.rl_pin_lock:
                // When the PIN is on, it is cleared at once. When it is off, the set-password
                // dialog opens and the switch flips only after a valid entry.
                if (btn_pin_lock.isChecked()) {
                    setPass(false);
                } else {
                    setPass(true);
                }
                break;
            case R.id.btn_pin_lock:
                // Same inversion as the row case, routed through the isChecked field.
                if (btn_pin_lock.isChecked()) {
                    isChecked = false;
                } else {
                    isChecked = true;
                }
                setPass(isChecked);
                break;
            case R.id.rl_change_pin:
                // Opens the same dialog layout as setPass. Here Cancel only dismisses it and keeps
                // the old password. A valid entry also sets "check_pass" to true and checks the
                // PIN switch.
                final Dialog dialog = new Dialog(MainActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.layout_chang_pin);
                dialog.setCancelable(false);
                final EditText ed_pass = dialog.findViewById(R.id.ed_pass);
                TextView tv_cancel = dialog.findViewById(R.id.tv_cancel);
                TextView tv_done = dialog.findViewById(R.id.tv_done);

                tv_cancel.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                tv_done.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ed_pass.getText().toString().length() == 4) {

                            editor.putString("password", ed_pass.getText().toString());
                            editor.commit();
                            btn_pin_lock.setChecked(true);
                            editor.putBoolean("check_pass", true);
                            editor.commit();
                            dialog.dismiss();
                            Toast.makeText(MainActivity.this, "Change password success!", Toast.LENGTH_SHORT).show();
                        } else {
                            ed_pass.setText("");
                        }
                    }
                });
                dialog.show();
                break;
            case R.id.rl_select_wallpaper:
                // This local intent shadows the field. ImageActivity comes back by starting
                // MainActivity again, not by returning a result.
                Intent intent = new Intent(MainActivity.this, ImageActivity.class);
                intent.putExtra("KEy_image", true);
                startActivity(intent);
                overridePendingTransition(R.anim.anim_right_to_center, R.anim.anim_center_to_left);
                break;
            case R.id.rl_background:
                // This reuses the local declared in the previous case, because every case shares
                // one switch scope. It is assigned fresh here before use.
                intent = new Intent(MainActivity.this, ImageActivity.class);
                intent.putExtra("KEy_image", false);
                startActivity(intent);
                overridePendingTransition(R.anim.anim_right_to_center, R.anim.anim_center_to_left);
                break;
            // A tap on the switch lands on the row, which toggles "check_noti" once, as the sound row
            // does for "sound".
            case R.id.rl_time:
                if (btn_time.isChecked()) {
                    btn_time.setChecked(false);
                    editor.putBoolean("check_noti", false);

                } else {
                    btn_time.setChecked(true);
                    editor.putBoolean("check_noti", true);
                }
                editor.commit();
                break;
            case R.id.btn_time:
                // This mirrors the row case for "check_noti", for taps that land on the switch
                // itself.
                if (btn_time.isChecked()) {
                    btn_time.setChecked(false);
                    editor.putBoolean("check_noti", false);

                } else {
                    btn_time.setChecked(true);
                    editor.putBoolean("check_noti", true);
                }
                editor.commit();
                break;
            case R.id.rl_lock_sound:
                // The row toggle inverts the sound switch and commits "sound" once.
                if (btn_lock_sound.isChecked()) {
                    btn_lock_sound.setChecked(false);
                    editor.putBoolean("sound", false);

                } else {
                    btn_lock_sound.setChecked(true);
                    editor.putBoolean("sound", true);
                }
                editor.commit();
                break;
            case R.id.btn_lock_sound:
                // This mirrors the sound row case for taps that land on the switch itself.
                if (btn_lock_sound.isChecked()) {
                    btn_lock_sound.setChecked(false);
                    editor.putBoolean("sound", false);
                } else {
                    btn_lock_sound.setChecked(true);
                    editor.putBoolean("sound", true);
                }
                editor.commit();
                break;
            case R.id.rl_rate:
                // This repeats the launchMarket logic but does not set "rate", so the rate dialog
                // still appears on the next back press.
                Uri uri = Uri.parse("market://details?id=" + this.getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id=" + this.getPackageName())));
                    } catch (Exception ee) {
                        Toast.makeText(this, "unable to find market app", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }
}
