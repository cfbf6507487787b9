// Stand-in for uCrop (not the real library): a crop aspect ratio (its title is only shown by the real crop screen).
package com.yalantis.ucrop.model;

public class AspectRatio {

    private final float x;
    private final float y;

    public AspectRatio(String title, float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
