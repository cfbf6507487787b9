package com.bokecc.banner.loader;

import android.content.Context;
import android.view.View;

import java.io.Serializable;

public interface ImageLoader<T extends View> extends Serializable {
    /**
     * 加载图片
     *
     * @param context   上下文
     * @param path      图片路径
     * @param imageView 显示位置
     */
    void display(Context context, Object path, T imageView);

    /**
     * 创建图片显示控件
     *
     * @param context 上下文
     * @return 结果
     */
    T createView(Context context);
}
