package com.zalvabex.zipperlock.minions.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.List;

/**
 * Grid tiles for ImageActivity: each item is a drawable id, shown in the ImageView that the
 * given layout inflates.
 */
public class ImageAdapter extends ArrayAdapter<Integer> {
    private int resource;

    public ImageAdapter(Context context, int resource, List<Integer> arrImage) {
        super(context, resource, arrImage);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        ((ImageView) convertView).setImageResource(getItem(position));
        return convertView;
    }
}
