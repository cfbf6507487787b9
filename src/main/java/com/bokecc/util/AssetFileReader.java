/*
 * Reads a whole asset file into a String decoded as UTF-8, logging the file name and returning an
 * empty string when opening or reading throws IOException.
 */
package com.bokecc.util;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 读取 assets 下的文本文件
 */
public class AssetFileReader {

    // 读取失败时返回空字符串
    public String readAsset(Context context, String fileName) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Try-with-resources closes the asset stream on both the success path and the IOException
        // path.
        try (InputStream in = context.getAssets().open(fileName)) {
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            Log.e("AssetFileReader", "读取文件失败：" + fileName);
            return "";
        }
    }
}
