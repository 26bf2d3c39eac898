/*
 * Lets the user pick either a lock wallpaper set or a background, and saves the choice in the
 * "NAME_SHARED" preferences that MainActivity also uses. The "KEy_image" extra picks the mode. In
 * wallpaper mode the grid shows frame 0 of each ImageZZ set, and a tap saves the grid position as
 * "image_wallpaper". In background mode a tap saves an Image_BG resource ID as "Imagebackground",
 * except the first cell, which opens the system image picker. The picked URI is then saved as
 * "image_store" in onActivityResult. Each finishing path starts MainActivity, plays the slide
 * animation and finishes.
 */
package com.zalvabex.zipperlock.minions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvabex.zipperlock.minions.adapter.ImageAdapter;
import com.zalvabex.zipperlock.minions.object.CommonVL;

import java.util.ArrayList;
import java.util.List;

public class ImageActivity extends Activity implements OnClickListener {
    TextView tv_back;
    GridView gv_image;
    /**
     * Drawable resource IDs that the grid shows. onCreate rebuilds it, so the starting empty list
     * is never shown.
     */
    private List<Integer> arrImage = new ArrayList<Integer>();
    /**
     * True means wallpaper mode. It is read once from the intent in onCreate and then decides the
     * click handling.
     */
    private boolean check = false;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    /**
     * Each ImageZZ_* array holds 13 frames of one set, at indexes 0 to 12. This screen only shows
     * index 0 of each set.
     */
    public static final int[] ImageZZ_EE = {R.drawable.zz_ee_0, R.drawable.zz_ee_1, R.drawable.zz_ee_2,
            R.drawable.zz_ee_3, R.drawable.zz_ee_4, R.drawable.zz_ee_5, R.drawable.zz_ee_6,
            R.drawable.zz_ee_7, R.drawable.zz_ee_8, R.drawable.zz_ee_9, R.drawable.zz_ee_10,
            R.drawable.zz_ee_11, R.drawable.zz_ee_12, };
    public static final int[] ImageZZ_GG = {R.drawable.zz_gg_0, R.drawable.zz_gg_1, R.drawable.zz_gg_2,
            R.drawable.zz_gg_3, R.drawable.zz_gg_4, R.drawable.zz_gg_5, R.drawable.zz_gg_6,
            R.drawable.zz_gg_7, R.drawable.zz_gg_8, R.drawable.zz_gg_9, R.drawable.zz_gg_10,
            R.drawable.zz_gg_11, R.drawable.zz_gg_12, };
    public static final int[] ImageZZ_HH = {R.drawable.zz_hh_0, R.drawable.zz_hh_1, R.drawable.zz_hh_2,
            R.drawable.zz_hh_3, R.drawable.zz_hh_4, R.drawable.zz_hh_5, R.drawable.zz_hh_6,
            R.drawable.zz_hh_7, R.drawable.zz_hh_8, R.drawable.zz_hh_9, R.drawable.zz_hh_10,
            R.drawable.zz_hh_11, R.drawable.zz_hh_12, };
    public static final int[] ImageZZ_KK = {R.drawable.zz_kk_0, R.drawable.zz_kk_1, R.drawable.zz_kk_2,
            R.drawable.zz_kk_3, R.drawable.zz_kk_4, R.drawable.zz_kk_5, R.drawable.zz_kk_6,
            R.drawable.zz_kk_7, R.drawable.zz_kk_8, R.drawable.zz_kk_9, R.drawable.zz_kk_10,
            R.drawable.zz_kk_11, R.drawable.zz_kk_12, };
    public static final int[] ImageZZ_LL = {R.drawable.zz_ll_0, R.drawable.zz_ll_1, R.drawable.zz_ll_2,
            R.drawable.zz_ll_3, R.drawable.zz_ll_4, R.drawable.zz_ll_5, R.drawable.zz_ll_6,
            R.drawable.zz_ll_7, R.drawable.zz_ll_8, R.drawable.zz_ll_9, R.drawable.zz_ll_10,
            R.drawable.zz_ll_11, R.drawable.zz_ll_12, };
    public static final int[] ImageZZ_MM = {R.drawable.zz_mm_0, R.drawable.zz_mm_1, R.drawable.zz_mm_2,
            R.drawable.zz_mm_3, R.drawable.zz_mm_4, R.drawable.zz_mm_5, R.drawable.zz_mm_6,
            R.drawable.zz_mm_7, R.drawable.zz_mm_8, R.drawable.zz_mm_9, R.drawable.zz_mm_10,
            R.drawable.zz_mm_11, R.drawable.zz_mm_12, };
    public static final int[] ImageZZ_NN = {R.drawable.zz_nn_0, R.drawable.zz_nn_1, R.drawable.zz_nn_2,
            R.drawable.zz_nn_3, R.drawable.zz_nn_4, R.drawable.zz_nn_5, R.drawable.zz_nn_6,
            R.drawable.zz_nn_7, R.drawable.zz_nn_8, R.drawable.zz_nn_9, R.drawable.zz_nn_10,
            R.drawable.zz_nn_11, R.drawable.zz_nn_12, };
    public static final int[] ImageZZ_JJ = {R.drawable.zz_jj_0, R.drawable.zz_jj_1, R.drawable.zz_jj_2,
            R.drawable.zz_jj_3, R.drawable.zz_jj_4, R.drawable.zz_jj_5, R.drawable.zz_jj_6,
            R.drawable.zz_jj_7, R.drawable.zz_jj_8, R.drawable.zz_jj_9, R.drawable.zz_jj_10,
            R.drawable.zz_jj_11, R.drawable.zz_jj_12, };

    /**
     * The row order fixes the meaning of the saved "image_wallpaper" index: row 0 is ImageZZ_EE
     * and row 7 is ImageZZ_JJ. For example, tapping grid cell 3 saves 3, which selects ImageZZ_KK.
     */
    public static final int[][] ImageZZ = {ImageZZ_EE, ImageZZ_GG, ImageZZ_HH, ImageZZ_KK,
            ImageZZ_LL, ImageZZ_MM, ImageZZ_NN, ImageZZ_JJ};

    /**
     * Entry 0 is the tile that opens the gallery, not a background. Entries 1 to 7 are saved as
     * resource IDs.
     */
    public static final int[] Image_BG = {R.drawable.bt_pic, R.drawable.b2, R.drawable.b1, R.drawable.b3,
            R.drawable.b4, R.drawable.b5, R.drawable.b6, R.drawable.b7};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);
        // The default is false, so an intent without this extra opens background mode.
        check = getIntent().getBooleanExtra("KEy_image", false);
        sharedPreferences = getSharedPreferences("NAME_SHARED", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        // This binds gv_image, so it must run before the adapter and listener are set below.
        findViewById();
        if (check) {
            arrImage = new ArrayList<Integer>();
            for (int i = 0; i < ImageZZ.length; i++) {
                arrImage.add(ImageZZ[i][0]);
            }
        } else {
            arrImage = new ArrayList<Integer>();
            for (int i = 0; i < Image_BG.length; i++) {
                arrImage.add(Image_BG[i]);
            }
        }
        ImageAdapter adapter = new ImageAdapter(this, R.layout.item_image, arrImage);
        gv_image.setAdapter(adapter);
        gv_image.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (check) {
                    Intent intent = new Intent(ImageActivity.this, MainActivity.class);
                    startActivity(intent);
                    // This saves the grid position, not a resource ID, which differs from
                    // background mode.
                    editor.putInt("image_wallpaper", position);
                    editor.commit();
                    overridePendingTransition(R.anim.anim_left_to_center, R.anim.anim_center_to_right);
                    Toast.makeText(ImageActivity.this, "Select Image Success", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    if (position == 0) {
                        // The 0 is committed before the picker opens, so it stays saved even if
                        // the user backs out of the gallery without choosing.
                        editor.putInt("Imagebackground", 0);
                        editor.commit();
                        // The result comes back in onActivityResult under
                        // CommonVL.RESULT_LOAD_IMAGE.
                        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(i, CommonVL.RESULT_LOAD_IMAGE);
                    } else {

                        // This saves the resource ID itself. For example, position 2 saves
                        // R.drawable.b1.
                        editor.putInt("Imagebackground", Image_BG[position]);
                        editor.commit();
                        Toast.makeText(ImageActivity.this, "Select Image Success", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(ImageActivity.this, MainActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.anim_left_to_center, R.anim.anim_center_to_right);
                        finish();
                    }
                }
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or null data leaves "image_store" unchanged and keeps this screen open.
        // "Imagebackground" has already been set to 0 by then.
        if (requestCode == CommonVL.RESULT_LOAD_IMAGE && resultCode == Activity.RESULT_OK && null != data) {
            Uri selectedImage = data.getData();
            editor.putString("image_store", selectedImage.toString());
            editor.commit();
            Toast.makeText(ImageActivity.this, "Select Image Success", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(ImageActivity.this, MainActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.anim_left_to_center, R.anim.anim_center_to_right);
            finish();
        }
    }

    /**
     * This no-argument helper overloads Activity.findViewById(int). It binds both views and wires
     * the back label to onClick.
     */
    private void findViewById() {
        tv_back = findViewById(R.id.tv_back);
        gv_image = findViewById(R.id.gv_image);
        tv_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The back label takes the same return path as a successful pick, without saving anything.
        Intent intent = new Intent(ImageActivity.this, MainActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.anim_left_to_center, R.anim.anim_center_to_right);
        finish();
    }
}
