/*
 * Keeps whiteboard drawing operations, grouped by document id and then by page index, and replays
 * them onto a Canvas. addDrawInfo parses one JSON message and reads its type. It then either
 * appends a new shape built from that JSON (path, rectangle, oval or text) or edits the stored
 * lists: it clears a page, removes the last item, removes items by drawid, or clears one document
 * or everything. startDrawing draws the stored items of one page in the order they were added.
 * Shapes keep coordinates as fractions of the canvas and scale them by the canvas size at each
 * draw, so one store serves canvases of any size.
 */
package com.bokecc.sdk.mobile.live.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;

import com.bokecc.sdk.mobile.live.pojo.PageInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 白板绘图信息
 */
public class DrawInfo {

    private final String TAG = "DrawInfo";

    // 用于存放不同文档不同页的绘制操作 <DocId, <PageIndex, List<DrawItem>>>
    private Map<String, Map<Integer, List<DrawItem>>> drawsByDoc;

    public DrawInfo() {
        drawsByDoc = new HashMap<String, Map<Integer, List<DrawItem>>>();
    }

    /**
     * 清空绘制信息
     */
    public void clear() {
        // Drops the page maps of every document; addDraw rebuilds them lazily when new items
        // arrive.
        drawsByDoc.clear();
    }
    
    /**
     * 添加绘制信息
     * 
     * @param dataJson
     *            绘制信息Json
     */
    public boolean addDrawInfo(JSONObject dataJson) throws JSONException {
        // type is required: if it is missing or not an integer, JSONException leaves this method.
        // docid and page below are optional and are only logged when absent.
        int type = dataJson.getInt("type");
        String docId = null;
        try{
            // A missing docid leaves docId null; HashMap accepts a null key, so such items are
            // grouped under null.
            docId = dataJson.getString("docid");
        } catch(JSONException e){
            Log.e(TAG, "docid is null, draw info type is " + type);
        }
        
        // -1 marks a missing page and is still used as a map key, so all such items share one
        // list.
        int page = -1;
        try{
            page = dataJson.getInt("page");
        } catch(JSONException e){
            Log.e(TAG, "page is null, draw info type is " + type);
        }
        
        // drawid is read here only for deletion messages; shape items read their own drawid in the
        // DrawItem constructor.
        String drawId = "";
        if(type == DrawType.UPDATE_FLOWER_DRAW){
            if(dataJson.has("drawid")){
                drawId = dataJson.getString("drawid");
            }
        }
        
        // Types outside 0-9 match no case and reach return true without changing any state.
        switch (type) {
        // 清屏
        case DrawType.CLEAR_SCREEN:
            if (drawsByDoc.containsKey(docId)) {
                if (drawsByDoc.get(docId).containsKey(page)) {
                    // The page list is emptied in place rather than removed, so the page key stays
                    // and later items append to the same list.
                    drawsByDoc.get(docId).get(page).clear();
                }
            }
            break;
        // 撤销
        case DrawType.UNDO_DRAW:
            if (drawsByDoc.containsKey(docId)) {
                if (drawsByDoc.get(docId).containsKey(page)) {
                    List<DrawItem> drawItems = drawsByDoc.get(docId).get(page);
                    if (drawItems.size() > 0) {
                        // Undo drops the item added most recently to that page and leaves an empty
                        // list as is; for example, [A, B, C] becomes [A, B].
                        drawItems.remove(drawItems.size() - 1);
                    }
                }
            }
            break;
        case DrawType.ADD_HAND_DRAW:
            // Each shape constructor can throw JSONException when its draw fields are missing;
            // that happens before addDraw, so nothing is stored.
            addDraw(docId, page, new PathDraw(dataJson));
            break;
        case DrawType.ADD_SQUARE_DRAW:
            addDraw(docId, page, new RectDraw(dataJson));
            break;
        case DrawType.ADD_CIRCLE_DRAW:
            addDraw(docId, page, new OvalDraw(dataJson));
            break;
        case DrawType.ADD_TXT_DRAW:
            addDraw(docId, page, new TextDraw(dataJson));
            break;
        case DrawType.SWITCH_DOC:
            if (drawsByDoc.containsKey(docId)) {
                // Clears only the pages of the given document. Returning false sets this message
                // apart from all other types, which return true.
                drawsByDoc.get(docId).clear();
            }

            return false;
        case DrawType.CLEAR_ALL:
            // CLEAR_ALL and CLOSE_INTER both discard the drawings of every document.
            drawsByDoc.clear();
            break;
        case DrawType.CLOSE_INTER:
            drawsByDoc.clear();
            break;
        case DrawType.UPDATE_FLOWER_DRAW:
            // Removes every item on the page whose drawid equals the message's drawid, not just
            // the first one. The Iterator lets removal happen during traversal without
            // ConcurrentModificationException. An empty drawid on either side never matches.
            if (!TextUtils.isEmpty(drawId) && drawsByDoc.containsKey(docId)) {
                if (drawsByDoc.get(docId).containsKey(page)) {
                    List<DrawItem> drawItems = drawsByDoc.get(docId).get(page);
                    Iterator<DrawItem> iterator = drawItems.iterator();
                    while(iterator.hasNext()){
                        DrawItem drawItem = iterator.next();
                        if(!TextUtils.isEmpty(drawItem.drawId) && drawItem.drawId.equals(drawId)){
                            iterator.remove();
                        }
                    }
                }
            }
            break;
        }
        return true;
    }

    /**
     * 添加绘制信息
     * 
     * @param docId
     *            文档ID
     * @param page
     *            文档页
     * @param drawItem
     *            绘制信息
     */
    private void addDraw(String docId, int page, DrawItem drawItem) {
        if (drawsByDoc.containsKey(docId)) {
            // A text item first removes earlier items on the same page that have the same
            // non-empty drawid. Editing a text box therefore moves it to the end of the list
            // instead of duplicating it.
            if(drawItem instanceof TextDraw){
                List<DrawItem> drawItems = drawsByDoc.get(docId).get(page);
                if(drawItems != null && drawItems.size() > 0){
                    Iterator<DrawItem> iterator = drawItems.iterator();
                    while(iterator.hasNext()){
                        DrawItem item = iterator.next();
                        if(!TextUtils.isEmpty(item.drawId) && item.drawId.equals(drawItem.drawId)){
                            iterator.remove();
                        }
                    }
                }
            }
            // Lists are created lazily: the first item of a new page, or of a new document in the
            // else branch, allocates a new page list.
            if (drawsByDoc.get(docId).containsKey(page)) {
                drawsByDoc.get(docId).get(page).add(drawItem);
            } else {
                List<DrawItem> drawItems = new ArrayList<DrawItem>();
                drawItems.add(drawItem);
                drawsByDoc.get(docId).put(page, drawItems);
            }
        } else {
            List<DrawItem> drawItems = new ArrayList<DrawItem>();
            drawItems.add(drawItem);
            Map<Integer, List<DrawItem>> mapPage = new HashMap<Integer, List<DrawItem>>();
            mapPage.put(page, drawItems);
            drawsByDoc.put(docId, mapPage);
        }
    }
    
    /**
     * 根据信息绘制内容
     * 
     * @param pageInfo
     *            页信息
     * @param canvas
     *            绘制画布
     */
    public void startDrawing(PageInfo pageInfo, Canvas canvas) {
        int index = pageInfo.getPageIndex();
        String docId = pageInfo.getDocId();
        // drawsByDoc is set in the constructor; a document or page with no entries simply draws
        // nothing.
        if (drawsByDoc == null || drawsByDoc.get(docId) == null
        || drawsByDoc.get(docId).get(index) == null) {
            return;
        }

        // Items are drawn by index in the order they were added, so later items paint over earlier
        // ones.
        for (int i = 0; i < drawsByDoc.get(docId).get(index).size(); i++) {
            DrawItem drawItem = drawsByDoc.get(docId).get(index).get(i);
            if (drawItem != null) {
                drawItem.draw(canvas);
            }
        }
    }
    
    /**
     * 绘制类型常量
     */
    private class DrawType {
        // 清屏
        final static int CLEAR_SCREEN = 0;
        // 撤销
        final static int UNDO_DRAW = 1;
        // 手型绘制
        final static int ADD_HAND_DRAW = 2;
        // 方形绘制
        final static int ADD_SQUARE_DRAW = 3;
        // 圆形绘制
        final static int ADD_CIRCLE_DRAW = 4;
        // 文字绘制
        final static int ADD_TXT_DRAW = 5;
        // 切文档
        final static int SWITCH_DOC = 6;
        // 清除所有绘图信息
        final static int CLEAR_ALL = 7;
        // 关闭白板
        final static int CLOSE_INTER = 8;
        // 按drawid删除绘制
        final static int UPDATE_FLOWER_DRAW = 9;
    }

    /**
     * 绘制信息抽象类
     */
    private abstract class DrawItem {

        /**
         * Stroke paint built from alpha, color and thickness. Subclasses either draw with it
         * directly or derive their own paint from it.
         */
        protected Paint paint;
        /**
         * Holds an empty string when the message has no drawid; such items never match removal by
         * drawid.
         */
        protected String drawId;
        
        public DrawItem(JSONObject dataJson) throws JSONException {
            paint = new Paint();
            // 透明度、颜色
            int alpha = (int) (dataJson.getDouble("alpha") * 255);
            // alpha is a fraction in [0,1], scaled to 0-255 and truncated, so 0.5 gives 127. color
            // is split into channels by colorToRgb.
            int[] rgb = colorToRgb(dataJson.getInt("color"));
            paint.setARGB(alpha, rgb[0], rgb[1], rgb[2]);
            // 线段风格（空心或者实心）
            paint.setStyle(Paint.Style.STROKE);
            // 画笔粗细
            paint.setStrokeWidth(dataJson.getInt("thickness"));
            // 抗锯齿设置
            paint.setAntiAlias(true);
            if(dataJson.has("drawid")){
                drawId = dataJson.getString("drawid");
            } else {
                drawId = "";
            }
        }

        /**
         * Each implementation turns its fractional coordinates into pixels using the canvas width
         * and height at the moment it draws.
         */
        public abstract void draw(Canvas canvas);
    }

    /**
     * 绘制文字
     */
    private class TextDraw extends DrawItem {
        // [0,1]
        private float x;
        // [0,1]
        private float y;
        private String label;
        private int width;
        private int height;

        private TextPaint textPaint;

        public TextDraw(JSONObject dataJson) throws JSONException {
            super(dataJson);

            JSONObject drawJson = dataJson.getJSONObject("draw");
            x = (float) drawJson.getDouble("x");
            y = (float) drawJson.getDouble("y");
            label = drawJson.getString("label");
            width = drawJson.getInt("width");
            height = drawJson.getInt("height");

            // The TextPaint is built from the stroke paint, so it carries its color and alpha. It
            // then switches to FILL so glyphs are solid. The size is set in pixels, not as a
            // fraction.
            textPaint = new TextPaint(paint);
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setTextSize(drawJson.getInt("size"));
        }

        @Override
        public void draw(Canvas canvas) {
            int canvasWidth = canvas.getWidth();
            int canvasHeight = canvas.getHeight();

            // The label is split on newlines, and each line is shifted down by one more text size
            // than the line before; with size 20, the second line sits 40 px below y times the
            // canvas height. Each translate is undone right after drawing, so the canvas matrix is
            // unchanged for the next item. A label made only of newlines splits into no parts and
            // draws nothing.
            String[] strArray = label.split("\n");
            if (strArray.length == 1) {
                canvas.translate(x * canvasWidth, y * canvasHeight
                        + textPaint.getTextSize());
                canvas.drawText(label, x, y, textPaint);
                canvas.translate(-x * canvasWidth, -(y * canvasHeight
                        + textPaint.getTextSize()));
            } else if (strArray.length > 1) {
                for(int i = 0; i < strArray.length; i++) {
                    canvas.translate(x * canvasWidth, y * canvasHeight
                            + textPaint.getTextSize() * (i + 1));
                    canvas.drawText(strArray[i], x, y, textPaint);
                    canvas.translate(-x * canvasWidth, -(y * canvasHeight
                            + textPaint.getTextSize() * (i + 1)));
                }
            }
        }
    }

    /**
     * 绘制椭圆（目前只会绘制圆）
     */
    private class OvalDraw extends DrawItem {
        // 横坐标[0,1]
        private float x;
        // 纵坐标[0,1]
        private float y;
        // 横向半径[0,1]
        private float widthRadius;
        // 纵向半径[0,1]
        private float heightRadius;
        
        public OvalDraw(JSONObject dataJson) throws JSONException {
            super(dataJson);

            JSONObject drawJson = dataJson.getJSONObject("draw");
            x = (float) drawJson.getDouble("x");
            y = (float) drawJson.getDouble("y");
            widthRadius = (float) drawJson.getDouble("widthRadius");
            heightRadius = (float) drawJson.getDouble("heightRadius");
        }

        @Override
        public void draw(Canvas canvas) {
            int canvasWidth = canvas.getWidth();
            int canvasHeight = canvas.getHeight();
            // The bounding box has its bottom-right corner at the scaled (x, y) and a side of
            // 2*widthRadius*canvasWidth in both directions. For example, x=0.5, y=0.5 and
            // widthRadius=0.1 on a 1000x500 canvas give left 300, top 50, right 500 and bottom
            // 250, which is a circle 200 px across.
            canvas.drawOval(new RectF((x - 2 * widthRadius) * canvasWidth, y
                    * canvasHeight - 2 * widthRadius * canvasWidth, x
                    * canvasWidth, y * canvasHeight), paint);
        }

    }

    /**
     * 绘制矩形
     */
    private class RectDraw extends DrawItem {
        // 起始横坐标[0,1]
        private float x;
        // 起始纵坐标[0,1]
        private float y;
        // 宽度[0,1]
        private float width;
        // 高度[0,1]
        private float height;
        
        public RectDraw(JSONObject dataJson) throws JSONException {
            super(dataJson);

            JSONObject drawJson = dataJson.getJSONObject("draw");
            x = (float) drawJson.getDouble("x");
            y = (float) drawJson.getDouble("y");
            width = (float) drawJson.getDouble("width");
            height = (float) drawJson.getDouble("height");
        }

        @Override
        public void draw(Canvas canvas) {
            int canvasWidth = canvas.getWidth();
            int canvasHeight = canvas.getHeight();
            // The top-left corner is at (x, y) and the size is width by height, all scaled and
            // truncated to whole pixels; x=0.1 and width=0.2 on a 1000 px canvas span 100 to 300.
            canvas.drawRect(new Rect((int) (x * canvasWidth),
                    (int) (y * canvasHeight), (int) ((x + width) * canvasWidth),
                    (int) ((y + height) * canvasHeight)), paint);
        }
    }

    /**
     * 绘制手写
     */
    private class PathDraw extends DrawItem {
        // 手写路径点，点参数[横坐标[0,1],纵坐标[0,1]]
        private List<Map<String, Double>> points;
        
        public PathDraw(JSONObject dataJson) throws JSONException {
            super(dataJson);
            points = new ArrayList<Map<String, Double>>();
            JSONArray pointsJson = dataJson.getJSONArray("draw");
            for (int i = 0; i < pointsJson.length(); i++) {
                // Each array element is cast to JSONObject, so an element that is not an object
                // throws ClassCastException.
                JSONObject pointObj = (JSONObject) pointsJson.get(i);
                Map<String, Double> point = new HashMap<String, Double>();
                point.put("x", pointObj.getDouble("x"));
                point.put("y", pointObj.getDouble("y"));
                points.add(point);
            }
        }

        @Override
        public void draw(Canvas canvas) {
            int canvasWidth = canvas.getWidth();
            int canvasHeight = canvas.getHeight();
            Path path = new Path();
            // The first point starts the path and each later point adds a straight segment, so the
            // points are joined in array order.
            path.moveTo((float) (points.get(0).get("x") * canvasWidth),
                    (float) (points.get(0).get("y") * canvasHeight));
            for (Map<String, Double> point : points.subList(1, points.size())) {
                path.lineTo((float) (point.get("x") * canvasWidth),
                        (float) (point.get("y") * canvasHeight));
            }
            canvas.drawPath(path, paint);
        }
    }

    /**
     * 将整型表示的颜色值转换为R,G,B
     * 
     * @param color
     *            整型表示的颜色值
     */
    private int[] colorToRgb(int color) {
        int[] rgb = new int[3];

        // The hex digits are left-padded to six so each channel sits at a fixed offset. For
        // example, 255 gives "ff", then "0000ff", so r=0, g=0 and b=255.
        StringBuilder colorBuilder = new StringBuilder(Integer.toHexString(color));
        int len = colorBuilder.length();
        for(int i = 0; i < 6 - len; i++){
            colorBuilder.insert(0, "0");
        }

        rgb[0] = Integer.parseInt(colorBuilder.substring(0, 2), 16);
        rgb[1] = Integer.parseInt(colorBuilder.substring(2, 4), 16);
        rgb[2] = Integer.parseInt(colorBuilder.substring(4, 6), 16);

        return rgb;
    }
}
