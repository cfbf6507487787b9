/*
 * Shows one document page as a bitmap with pen strokes painted over it. setBackgroundBitmap binds
 * the page and either redraws at once (SDK-drawn pages, or a page URL of "#") or decodes a camera
 * image in the background and passes it to applyBitmap, which keeps it as cachedBitmap. Stroke
 * JSON is fed into the shared DrawInfo, and startDrawing builds a fresh bitmap, lets DrawInfo
 * paint on the shared canvas, then posts the result to the view. pageIndex and docId record the
 * page last bound, and stroke redraws run only while pageInfo still matches them. In fastDoc mode
 * redrawRequired is left alone and each redraw starts from a transparent page-sized bitmap.
 */
package com.bokecc.sdk.mobile.live.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.bokecc.sdk.mobile.live.logging.LogHelper;
import com.bokecc.sdk.mobile.live.pojo.PageInfo;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("AppCompatCustomView")
public class DocImageView extends ImageView {
    /**
     * Built anew by each startDrawing and handed to setImageBitmap; the posted runnable reads this
     * field when it runs, not when it was posted.
     */
    private Bitmap displayBitmap;
    /**
     * Decoded camera image. Outside fastDoc, when redrawRequired is false, startDrawing copies it
     * as the base layer; if it is null or recycled, nothing is drawn.
     */
    private Bitmap cachedBitmap;
    private PageInfo pageInfo;
    /**
     * Outside fastDoc, true makes startDrawing begin from a blank bitmap instead of cachedBitmap;
     * set for SDK or "#" pages and whenever DrawInfo.addDrawInfo returns false.
     */
    private boolean redrawRequired;
    /**
     * -1 until a page is bound, so stroke redraws are skipped before then; pages bound here are
     * compared by index and docId.
     */
    private int pageIndex = -1;
    private String docId;
    /**
     * One canvas is reused; each redraw points it at the new displayBitmap before painting.
     */
    private Canvas canvas = new Canvas();
    private DrawInfo drawInfo = new DrawInfo();
    private boolean fastDoc = false;

    public DocImageView(Context context) {
        super(context);
    }

    public DocImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFastDoc(boolean fastDoc) {
        this.fastDoc = fastDoc;
    }

    public void setBackgroundBitmap(PageInfo pageInfo) {
        setBackgroundBitmap(pageInfo, false, null);
    }

    /**
     * SDK pages and "#" pages bind pageIndex/docId and redraw now. Any other page clears
     * redrawRequired and, only with isFromCamera, loads cameraPath in the background; pageIndex
     * and docId for that page are set later in applyBitmap. pageInfo must not be null.
     */
    public void setBackgroundBitmap(PageInfo pageInfo, boolean isFromCamera, String cameraPath) {
        this.pageInfo = pageInfo;
        if (pageInfo.isUseSDk()) {
            this.pageIndex = pageInfo.getPageIndex();
            this.docId = pageInfo.getDocId();
            if (!fastDoc) {
                this.redrawRequired = true;
            }
            startDrawing();
        } else if ("#".equals(pageInfo.getPageUrl())) {
            this.pageIndex = pageInfo.getPageIndex();
            this.docId = pageInfo.getDocId();
            if (!fastDoc) {
                this.redrawRequired = true;
            }
            startDrawing();
        } else {
            if (!fastDoc) {
                this.redrawRequired = false;
            }
            if (isFromCamera) {
                new BitmapLoadTask().execute(cameraPath);
            }
        }
    }

    /**
     * The record is added before the page check, so it reaches DrawInfo even when no redraw
     * follows; clear true also suppresses the redraw.
     */
    public void drawPath(JSONObject jsonObject, boolean clear) throws JSONException {
        boolean addSuccess;
        if (fastDoc) {
            drawInfo.addDrawInfo(jsonObject);
        } else {
            addSuccess = drawInfo.addDrawInfo(jsonObject);
            // A false result forces the next redraw to start from a blank bitmap rather than a
            // copy of cachedBitmap.
            if (!addSuccess) {
                this.redrawRequired = true;
            }
        }

        // Example: pageInfo holds page 3 while pageIndex is still 2 because its camera image has
        // not finished decoding, so no redraw happens yet.
        if (pageInfo == null || pageInfo.getPageIndex() != pageIndex || !pageInfo.getDocId().equals(docId)) {
            return;
        }

        if (!clear) {
            startDrawing();
        }
    }

    /**
     * 添加画笔
     */
    public void addDrawPath(JSONObject jsonObject) throws JSONException {
        // Same adding step as drawPath without redrawing; call several times, then showDrawPath
        // once to paint them in a single redraw.
        boolean needRedraw;
        if (fastDoc) {
            drawInfo.addDrawInfo(jsonObject);
        } else {
            needRedraw = drawInfo.addDrawInfo(jsonObject);
            if (!needRedraw) {
                this.redrawRequired = true;
            }
        }
    }

    /**
     * 展示画笔
     */
    public void showDrawPath(boolean clear) {
        // Same guard as drawPath: no page bound, or pageInfo changed since it was bound, means no
        // redraw.
        if (pageInfo == null || pageInfo.getPageIndex() != pageIndex || !pageInfo.getDocId().equals(docId)) {
            return;
        }

        if (!clear) {
            startDrawing();
        }
    }

    /**
     * 重绘该文档中的内容
     */
    public void startDrawing() {
        // Bitmap.createBitmap throws for a zero width or height, so in fastDoc such a call is
        // logged and dropped.
        if (fastDoc && (pageInfo == null || pageInfo.getWidth() == 0 || pageInfo.getHeight() == 0)) {
            Log.e("DocImageView", "startDrawing failed, pageInfo data is invalid");
            LogHelper.getInstance().writeLog("startDrawing failed, pageInfo data is invalid");
            return;
        }

        if (fastDoc) {
            displayBitmap = Bitmap.createBitmap(pageInfo.getWidth(), pageInfo.getHeight(), Bitmap.Config.ARGB_8888);
            if (!displayBitmap.isRecycled()) {
                canvas.setBitmap(displayBitmap);
                Paint paint = new Paint();
                // Alpha 0 paints nothing visible with the default blend mode, leaving the bitmap
                // fully transparent.
                paint.setARGB(0, 255, 255, 255);
                if (pageInfo.isUseSDk()) {
                    canvas.drawRect(0, 0, pageInfo.getWidth(), pageInfo.getHeight(), paint);
                } else {
                    // For non-SDK pages the rectangle covers a fixed 1000×600 area whatever the
                    // bitmap size.
                    canvas.drawRect(0, 0, 1000, 600, paint);
                }
            }
            if (drawInfo != null) {
                drawInfo.startDrawing(pageInfo, canvas);
            }
            // post runs setImageBitmap on the view's UI thread after the current work finishes.
            post(new Runnable() {
                @Override
                public void run() {
                    setImageBitmap(displayBitmap);
                }
            });
        } else {
            // Blank base: page-sized and transparent for SDK pages, 1000×600 opaque white
            // otherwise.
            if (redrawRequired) {
                if (pageInfo.isUseSDk()) {
                    displayBitmap = Bitmap.createBitmap(pageInfo.getWidth(), pageInfo.getHeight(), Bitmap.Config.ARGB_8888);
                } else {
                    displayBitmap = Bitmap.createBitmap(1000, 600, Bitmap.Config.ARGB_8888);
                }

                if (!displayBitmap.isRecycled()) {
                    canvas.setBitmap(displayBitmap);
                    Paint paint = new Paint();
                    if (pageInfo.isUseSDk()) {
                        paint.setARGB(0, 255, 255, 255);
                        canvas.drawRect(0, 0, pageInfo.getWidth(), pageInfo.getHeight(), paint);
                    } else {
                        paint.setARGB(255, 255, 255, 255);
                        canvas.drawRect(0, 0, 1000, 600, paint);
                    }
                }
            } else {
                if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
                    // Strokes go onto a mutable copy, since a canvas needs a mutable bitmap and
                    // cachedBitmap must stay clean so later redraws can start from the plain image
                    // again.
                    displayBitmap = Bitmap.createBitmap(cachedBitmap.getWidth(), cachedBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                    canvas.setBitmap(displayBitmap);
                    canvas.drawBitmap(cachedBitmap, 0, 0, null);
                } else {
                    return;
                }
            }
            if (drawInfo != null) {
                drawInfo.startDrawing(pageInfo, canvas);
            }
            post(new Runnable() {
                @Override
                public void run() {
                    setImageBitmap(displayBitmap);
                }
            });
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Called from onPostExecute; it binds pageIndex/docId to pageInfo as it is now, which may be a
     * newer page than the one that started the load.
     */
    private void applyBitmap(Bitmap bitmap) {
        cachedBitmap = bitmap;

        pageIndex = pageInfo.getPageIndex();
        docId = pageInfo.getDocId();
        startDrawing();
    }

    /**
     * 清除文档绘图
     */
    public void clear() {
        // Shows a blank 1000×600 bitmap and empties drawInfo; cachedBitmap, pageIndex and docId
        // stay as they were.
        post(new Runnable() {
            @Override
            public void run() {
                setImageBitmap(Bitmap.createBitmap(1000, 600, Bitmap.Config.ARGB_8888));
            }
        });
        drawInfo.clear();
    }

    public void clearDrawInfo() {
        post(new Runnable() {
            @Override
            public void run() {
                setImageBitmap(Bitmap.createBitmap(1000, 600, Bitmap.Config.ARGB_8888));
            }
        });
        drawInfo.clear();
    }

    /**
     * Decodes the camera image file off the main thread; BitmapFactory returns null for a missing
     * or undecodable file, and then the view is left unchanged.
     */
    private class BitmapLoadTask extends AsyncTask<String, Object, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... params) {
            String path = params[0];
            return loadBitmap(path);
        }

        protected Bitmap loadBitmap(String path) {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap == null) {
                return;
            }
            applyBitmap(bitmap);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }
}
