package com.bokecc.banner.loader;

import android.content.Context;
import android.widget.ImageView;

import com.c.a.l;

public class GlideImageLoader extends BaseImageLoader {

    @Override
    public void display(Context context, Object path, ImageView imageView) {
        l.c(context.getApplicationContext()).a(path).a(imageView);
    }
}
