/*
 * ImageLoader for plain ImageView targets. createView hands off to createImageView, which
 * subclasses may override; they only have to implement display.
 */
package com.bokecc.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class BaseImageLoader implements ImageLoader<ImageView> {
    @Override
    public ImageView createView(Context context) {
        return createImageView(context);
    }

    public ImageView createImageView(Context context) {
        return new ImageView(context);
    }
}
