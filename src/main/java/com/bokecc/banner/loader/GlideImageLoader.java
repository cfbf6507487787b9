/*
 * Loads path into the ImageView with Glide, bound to the application context instead of the
 * caller's.
 */
package com.bokecc.banner.loader;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class GlideImageLoader extends BaseImageLoader {

    @Override
    public void display(Context context, Object path, ImageView imageView) {
        Glide.with(context.getApplicationContext()).load(path).into(imageView);
    }
}
