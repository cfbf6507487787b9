/*
 * Adds no effect of its own. isFixedPosition returns true, so pages slide normally and only the
 * base reset and edge fade apply.
 */
package com.bokecc.banner.transformer;

import android.view.View;

public class EmptyPageTransformer extends BasePageTransformer {

    @Override
    protected void transformView(View view, float page) {

    }

    @Override
    public boolean isFixedPosition() {
        return true;
    }

}
