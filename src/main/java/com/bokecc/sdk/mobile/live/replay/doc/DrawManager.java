/*
 * Keeps replay draw records both as a raw JSON array and as a per-page index of ReplayDraw lists
 * keyed by page number, and replays them onto an image view or a web view. setDrawData replaces
 * the data and rebuilds the index, addDrawData appends to both, and resetShowData rebuilds the
 * index from the raw array. Showing a page removes every record at or before the timestamp from
 * the index, so a repeat call with the same time adds nothing, and going back in time needs
 * resetShowData first. release drops both structures.
 */
package com.bokecc.sdk.mobile.live.replay.doc;

import android.os.Build;
import android.util.Log;
import android.util.SparseArray;

import com.bokecc.sdk.mobile.live.logging.LogHelper;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayDraw;
import com.bokecc.sdk.mobile.live.widget.DocImageView;
import com.bokecc.sdk.mobile.live.widget.DocWebView;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 回放绘图管理器。
 *
 */
public class DrawManager {

    private static final String TAG = "DrawManager";

    /**
     * Full history that is never consumed; it is the source for every rebuild of the index.
     */
    private JSONArray drawDataArray;
    /**
     * Consumable index. Each list keeps arrival order, and the show loops stop at the first record
     * later than the timestamp, so a record placed after a later one waits until that later time
     * passes.
     */
    private SparseArray<ArrayList<ReplayDraw>> showDataByPage;

    /**
     * The array is stored as given, so addDrawData later appends into the caller's array; a null
     * argument fails in the rebuild when length() is called.
     */
    public void setDrawData(JSONArray drawData) throws JSONException {
        this.drawDataArray = drawData;
        rebuildShowDataByPage();
    }

    public void addDrawData(JSONArray drawData) throws JSONException {
        if (drawData == null || drawData.length() == 0) {
            return;
        }
        Log.e(TAG, "增加数据" + drawData.length());
        if (drawDataArray == null) {
            drawDataArray = new JSONArray();
        }
        for (int i = 0; i < drawData.length(); i++) {
            drawDataArray.put(drawData.getJSONObject(i));
        }
        Log.e(TAG, "总数据：" + drawDataArray.length());


        // Only the new records are indexed; the existing index, including records already
        // consumed, is left as it is.
        addShowData(drawData);
    }

    private void rebuildShowDataByPage() throws JSONException {
        // A fresh index discards all consumption, so every record becomes drawable again.
        showDataByPage = new SparseArray<>();
        for (int i = 0; i < drawDataArray.length(); i++) {
            JSONObject drawInfoJson = drawDataArray.getJSONObject(i);
            ReplayDraw pageDraw = new ReplayDraw(drawInfoJson);
            int pageNum = pageDraw.getPageNum();
            if (showDataByPage == null) {
                return;
            }
            ArrayList<ReplayDraw> arrays = showDataByPage.get(pageNum);
            if ( arrays == null ) {
                arrays = new ArrayList<>();
            }
            arrays.add(pageDraw);
            // The put is needed for a newly created list; for an existing one it stores the same
            // list again.
            showDataByPage.put(pageNum, arrays);
        }
    }

    public void addShowData(JSONArray drawData) throws JSONException {
        if ( showDataByPage == null ) {
            showDataByPage = new SparseArray<>();
        }
        for (int i = 0; i < drawData.length(); i++) {
            JSONObject drawInfoJson = drawData.getJSONObject(i);
            ReplayDraw pageDraw = new ReplayDraw(drawInfoJson);
            int pageNum = pageDraw.getPageNum();
            if (showDataByPage == null) {
                return;
            }
            ArrayList<ReplayDraw> arrays = showDataByPage.get(pageNum);
            if ( arrays == null ) {
                arrays = new ArrayList<>();
            }
            arrays.add(pageDraw);
            showDataByPage.put(pageNum, arrays);
        }
    }

    public void resetShowData() throws JSONException {
        if ( drawDataArray != null ) {
            rebuildShowDataByPage();
        }
    }

    /**
     * 通过二级缓存展示绘图信息
     */
    public void showDocDraw(DocImageView imageView, final long timeStamp,
                            final int pageNum, final boolean showStroke) {
        // Checked here and again inside the runnable, because release can null the index before
        // the posted code runs.
        if ( showDataByPage == null ) {
            LogHelper.getInstance().writeLog("when showDocDraw, but mDrawDataArrayForShow is null");
            return;
        }
        ArrayList<ReplayDraw> data = showDataByPage.get(pageNum);
        if (data == null) {
            return;
        }
        imageView.post(new Runnable() {

            @Override
            public void run() {
                if ( showDataByPage == null ) {
                    return;
                }
                ArrayList<ReplayDraw> showDataArray = showDataByPage.get(pageNum);
                if (showDataArray == null) {
                    return;
                }
                Iterator<ReplayDraw> iterator = showDataArray.iterator();
                while (iterator.hasNext()) {
                    ReplayDraw draw = iterator
                            .next();
                    // A record that fails to parse is logged and still removed, so it is never
                    // retried.
                    if (draw.getTime() <= timeStamp) {
                        try {
                            imageView.addDrawPath(new JSONObject(draw
                                    .getData()));
                        } catch (JSONException e) {
							Log.e(TAG, e.getLocalizedMessage());
                        }
                        iterator.remove();
                    } else {
                        break;
                    }
                }

                // Runs even when nothing new was added, so the view refreshes its paths on every
                // call.
                imageView.showDrawPath(showStroke);
            }
        });


    }

    /**
     * 通过二级缓存展示绘图信息
     */
    public void showDocDraw(final DocWebView webView, final long timeStamp, final int pageNum) {
        if ( showDataByPage == null ) {
            LogHelper.getInstance().writeLog("when showDocDraw, but mDrawDataArrayForShow is null");
            return;
        }
        ArrayList<ReplayDraw> data = showDataByPage.get(pageNum);
        if (data == null) {
            return;
        }

        webView.post(new Runnable() {

            @Override
            public void run() {

                if ( showDataByPage == null ) {
                    return;
                }
                ArrayList<ReplayDraw> showDataArray = showDataByPage.get(pageNum);
                if (showDataArray == null) {
                    return;
                }

                Iterator<ReplayDraw> iterator = showDataArray.iterator();
                JSONArray drawArray = new JSONArray();
                try {
                    while (iterator.hasNext()) {
                        ReplayDraw draw = iterator.next();
                        if (draw.getTime() <= timeStamp) {
                            try {
                                // Sends draw.toString() here, whereas the image-view path sends
                                // draw.getData().
                                drawArray.put(new JSONObject(draw.toString()));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            iterator.remove();
                        } else {
                            break;
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "catch exception, but not let crash, exception is " + e.getLocalizedMessage());
                    LogHelper.getInstance().writeLog("catch exception, but not let crash, exception is " + e.getLocalizedMessage());
                }

                // evaluateJavascript exists from API 19 (KitKat); older systems get the same call
                // through a javascript: URL.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webView.evaluateJavascript("window.cacheHistoryDraws(" + drawArray
                            .toString() + ")", null);
                } else {
                    webView.loadUrl("javascript:window.cacheHistoryDraws("
                            + drawArray.toString() + ")");
                }
            }
        });


    }

    /**
     * Afterwards both show methods return early until setDrawData or addDrawData builds a new
     * index.
     */
    public void release() {
        drawDataArray = null;
        showDataByPage = null;
    }
}
