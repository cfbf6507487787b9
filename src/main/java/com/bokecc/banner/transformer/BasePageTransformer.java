/*
 * Template for page transformers. Each call first resets the page, then applies the subclass's
 * transformView, then the optional transformExtra hook. The reset clears rotation, scale and
 * pivot, by default shifts the page so it stays put, and hides pages outside the range (-1, 1).
 */
package com.bokecc.banner.transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

public abstract class BasePageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        // position 的范围为 -1，1 中间为 0
        applyBaseTransform(page, position);
        transformView(page, position);
        transformExtra(page, position);
    }

    protected void applyBaseTransform(View view, float position) {
        final float width = view.getWidth();
        float alpha = 0;

        // 设置 View 不发生旋转、缩放变化
        view.setRotationX(0);
        view.setRotationY(0);
        view.setRotation(0);
        view.setScaleX(1);
        view.setScaleY(1);
        view.setPivotX(0);
        view.setPivotY(0);

        // 设置 View 不发生移动
        view.setTranslationY(0);
        // Negating the pager's offset holds the page in place: a page 1000 wide at position 0.5
        // gets translationX -500. Fixed-position subclasses get 0 and slide normally.
        view.setTranslationX(isFixedPosition() ? 0 : -width * position);

        if (shouldFadeAlpha()) {
            // Alpha is all or nothing: 1 for any position strictly inside (-1, 1), and 0 at or
            // beyond either edge.
            if (position <= -1.0f || position >= 1.0f) {
                // 完全移出时不可见
                alpha = 0;
            } else {
                // 其余情况完全不透明
                alpha = 1;
            }
            view.setAlpha(alpha);
        } else {
            view.setAlpha(1);
        }
    }

    protected boolean shouldFadeAlpha() {
        return true;
    }

    protected boolean isFixedPosition() {
        return false;
    }

    protected void transformExtra(View view, float position) {
        //Default implementation does nothing. Derived classes will do extra stuff.
    }

    /**
     * Returns the larger value; if the two are equal, val1 is returned.
     */
    protected static final float max(float val1, float val2) {
        return val1 < val2 ? val2 : val1;
    }

    protected abstract void transformView(View view, float page);
}
