/*
 * Static helpers that put an image into an ImageView, either from a URL through Glide or from a
 * local resource id.
 */
package com.meldero.am.tws.helper;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class ImageHelper {

    public static void loadImage(ImageView imageView, String photoUrl) {
        Glide.with(imageView.getContext()).load(photoUrl).into(imageView);
    }

    public static void loadMipmapResource(ImageView imageView, int id) {
        imageView.setImageResource(id);
    }

}
