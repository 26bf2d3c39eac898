/*
 * Holds the name of the shared preference file, the preference keys the lock service reads, and an
 * intent extra key, request code and a few image keys.
 */
package com.zalvabex.zipperlock.minions.object;

public class CommonVL {
    public static final String NAME_LOCK_ENABLE = "DATACHECK";
    public static final String CHECK_TIME  = "check_noti";
    public static final String CHECK_SOUND  = "sound";
    public static final String RATE  = "rate";
    /**
     * Name of the SharedPreferences file that LockService opens in private mode; the preference
     * keys here are looked up inside it.
     */
    public static final String DATANAME = "NAME_SHARED";

    public  static final String PASSWORD = "password";
    public  static final String CHECK_PASS = "check_pass";
    /**
     * Intent extra key rather than a preference: the receiver puts it on the intent that starts
     * LockService, which shows the overlay only when it is true.
     */
    public  static final String CHECK_START = "check_start";
    public static final String KEY_IMAGE = "KEy_image";
    public static final int RESULT_LOAD_IMAGE = 1;
    public static final String IMAGE_WALLPAPER = "image_wallpaper";
    public static final String IMAGE_BACKGROUND_STORE = "image_store";
    public static final String WIDTH = "Width";
    public static final String HEIGHT = "Height";
    public static final String IMAGE_BACKGROUND = "Imagebackground";
}
