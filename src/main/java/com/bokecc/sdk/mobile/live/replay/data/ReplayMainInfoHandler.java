/*
 * Fetches the replay's main info, reads broadcast messages, page changes and animations from its
 * "meta" object, and merges page changes and animations into one time-sorted list of draw events.
 * Two flags, set by requestMainInfo and notifyHomePageLoaded in either order, gate the first
 * document reset and the draw at time 0, which also needs setFirstLoadDocView(true). resetDocInfo
 * copies the sorted list into a pending queue, and showDocDraw consumes that queue up to a given
 * time, posting only the newest due page change and animation to the web view as JavaScript calls.
 * setReplayParams must come before requestMainInfo, and setDocView before any drawing.
 */
package com.bokecc.sdk.mobile.live.replay.data;

import android.content.Context;
import android.util.Log;

import com.bokecc.sdk.mobile.live.DWHttpRequest;
import com.bokecc.sdk.mobile.live.logging.LogHelper;
import com.bokecc.sdk.mobile.live.replay.DWLiveReplayListener;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayBroadCastMsg;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayDrawInterface;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayPageAnimation;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayPageChange;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayPageInfo;
import com.bokecc.sdk.mobile.util.HttpUtil;
import com.bokecc.sdk.mobile.live.widget.DocView;
import com.bokecc.sdk.mobile.live.widget.DocWebView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReplayMainInfoHandler {

    private static final String TAG = "ReplayMainInfoHandler";

    /**
     * 回放核心信息是否加载完成
     */
    private boolean mainInfoLoaded = false;
    /**
     * 首页是否加载完成
     */
    private boolean homePageLoaded = false;

    /**
     * When false, the meeting of the two load flags does nothing: no reset and no draw at time 0.
     */
    private boolean firstLoadDocView = false;

    private Context context;
    private DWLiveReplayListener listener;

    /**
     * Each successful request appends to this list and to drawList, and only clearData empties
     * them, so a repeated request without clearData duplicates every entry.
     */
    private ArrayList<ReplayPageInfo> pageInfoList = new ArrayList<>();
    private ArrayList<ReplayDrawInterface> drawList = new ArrayList<>();
    /**
     * Null until resetDocInfo runs; showDocDraw removes items from it as their time passes, so it
     * only shrinks between resets.
     */
    private ArrayList<ReplayDrawInterface> pendingDrawList;

    private boolean playbackFlag;
    private ReplayDrawInterface currentPageChange = null;
    private DocView docView;
    private DocWebView docWebView;
    private Map<String, String> replayParams;

    /**
     * Only setDocView resets this count. A failing run goes 0→1→2→3 through recursive calls, so
     * one call makes at most four requests before giving up.
     */
    private int frequency;// 重试次数

    public void setReplayParams(boolean playbackFlag, Map<String, String> replayParams) {
        this.playbackFlag = playbackFlag;
        this.replayParams = replayParams;
    }

    public void setDocView(DocView view) {
        this.docView = view;
        // The view must be non-null, since getWebView is called on it right away.
        this.docWebView = docView.getWebView();
        frequency = 0;
    }

    public void setFirstLoadDocView(boolean firstLoadDocView) {
        this.firstLoadDocView = firstLoadDocView;
    }

    /**
     * Runs the request on the calling thread. "pageChange" and "animation" are read with
     * getJSONArray and must exist, or a JSONException escapes; "broadcast" is optional.
     */
    public void requestMainInfo(Context context, DWLiveReplayListener listener) throws JSONException {
        this.context = context;
        this.listener = listener;
        // Cleared first so a notifyHomePageLoaded that arrives during the request cannot trigger
        // drawing from lists that are still being filled.
        this.mainInfoLoaded = false;

        if (replayParams == null) { // 请求参数为空
            Log.e(TAG, "params is null, not requestMainInfo");
            return;
        }
        String url = "https://replay-api.example/api/view/replay/v2/info?" + HttpUtil.createQueryString(replayParams);
        String result = DWHttpRequest.retrieve(url, 10000);
        if (result == null) { // 请求数据失败
            LogHelper.getInstance().writeLog("获取回放主要信息失败, result == null");
            if (frequency < 3) {
                Log.e(TAG, "request main info data failed, try again");
                LogHelper.getInstance().writeLog("request main info data failed, try again");
                frequency++;
                // Retries with the same context and listener; the retry's own return ends this
                // call.
                requestMainInfo(this.context, this.listener);
            } else {
                LogHelper.getInstance().writeLog("request main info data error");
                Log.e(TAG, "request main info data error");
            }
            return;
        }
        JSONObject object = new JSONObject(result);
        // getBoolean throws if "success" is missing, so a body without it ends in a JSONException,
        // not in the log line below.
        boolean success = object.getBoolean("success");
        if (!success) {
            LogHelper.getInstance().writeLog("解析回放主要信息失败, success = false");
            return;
        }
        JSONObject metaObject = object.getJSONObject("datas")
                .getJSONObject("meta");
        // 解析广播消息
        if (metaObject.has("broadcast")) {
            parseBroadcastMessages(metaObject.getJSONArray("broadcast"));
        }

        // 解析页文档信息
        parsePageChanges(metaObject.getJSONArray("pageChange"));

        // 解析动画信息
        parseAnimations(metaObject.getJSONArray("animation"));

        // 绘图信息从小到大排序
        Collections.sort(drawList, new Comparator<ReplayDrawInterface>() {
            @Override
            public int compare(ReplayDrawInterface lhs, ReplayDrawInterface rhs) {
                // Times are boxed to Integer and compared with equals and compareTo, never with
                // ==, which would compare object identity.
                Integer lhsTime = lhs.getTime();
                Integer rhsTime = rhs.getTime();
                if (lhsTime.equals(rhsTime)) {
                    return 0;
                }
                return lhsTime.compareTo(rhsTime);
            }
        });
        // PageInfo绘图信息从小到大排序
        Collections.sort(pageInfoList, new Comparator<ReplayPageInfo>() {
            @Override
            public int compare(ReplayPageInfo lhs, ReplayPageInfo rhs) {
                Integer lhsTime = lhs.getTime();
                Integer rhsTime = rhs.getTime();
                if (lhsTime.equals(rhsTime)) {
                    return 0;
                }
                return lhsTime.compareTo(rhsTime);
            }
        });

        // The first draw at time 0 can happen here, before the listener receives the page list.
        onMainInfoReady();
        if (this.listener != null) {
            this.listener.onPageInfoList(pageInfoList);
        }
    }

    private void resetAndShowDocOnFirstLoad() {
        if (firstLoadDocView) {
            resetDocInfo();
            showDocDraw(0L);
        }
    }

    /**
     * Either this or notifyHomePageLoaded runs second, and whichever does triggers the first reset
     * and draw.
     */
    private void onMainInfoReady() {
        this.mainInfoLoaded = true;
        if (homePageLoaded) {
            resetAndShowDocOnFirstLoad();
        }
    }

    /**
     * homePageLoaded is never cleared, so once set, every later successful requestMainInfo also
     * resets and redraws at 0 when firstLoadDocView is true.
     */
    public void notifyHomePageLoaded() {
        this.homePageLoaded = true;
        if (mainInfoLoaded) {
            resetAndShowDocOnFirstLoad();
        }
    }

    /**
     * Broadcasts are handed to the listener at once and not stored; an empty array still produces
     * a callback with an empty list.
     */
    private void parseBroadcastMessages(JSONArray msgJsonArray)
            throws JSONException {
        ArrayList<ReplayBroadCastMsg> msgArray = new ArrayList<>();

        for (int i = 0; i < msgJsonArray.length(); i++) {
            JSONObject msgJson = msgJsonArray.getJSONObject(i);
            msgArray.add(new ReplayBroadCastMsg(msgJson));
        }
        if (listener != null) {
            listener.onBroadCastMessage(msgArray);
        }
    }

    private void parsePageChanges(JSONArray pageChangeJsonArray)
            throws JSONException {
        for (int i = 0; i < pageChangeJsonArray.length(); i++) {
            JSONObject pageChangeJson = pageChangeJsonArray.getJSONObject(i);
            pageInfoList.add(new ReplayPageInfo(pageChangeJson));
            // Each page-change JSON yields both a page-info entry for the listener and a draw
            // event for the document.
            drawList.add(new ReplayPageChange(pageChangeJson, playbackFlag));
        }
    }

    private void parseAnimations(JSONArray animationJsonArray)
            throws JSONException {
        for (int i = 0; i < animationJsonArray.length(); i++) {
            JSONObject animationJson = animationJsonArray.getJSONObject(i);
            drawList.add(new ReplayPageAnimation(animationJson));
        }
    }

    /**
     * Needed before seeking backwards, because showDocDraw only removes items. Copying keeps
     * drawList whole for the next reset.
     */
    public void resetDocInfo() {
        if ( docView != null ) {
            docView.clearDrawInfo();
        }
        pendingDrawList = new ArrayList<>(drawList);
    }

    /**
     * For example, with page changes at 0, 5000 and 9000 and an animation at 6000,
     * showDocDraw(7000) removes the first three, posts the page change at 5000 and the animation
     * at 6000, skips the one at 0, and leaves 9000 pending.
     */
    public void showDocDraw(long time) {
        if ( docView == null || pendingDrawList == null) {
            return;
        }
        ReplayDrawInterface lastPageChange = null;
        ReplayDrawInterface lastAnimation = null;
        for (Iterator<ReplayDrawInterface> iterator = pendingDrawList.iterator(); iterator
                .hasNext(); ) {
            ReplayDrawInterface item = iterator.next();
            if (item.getTime() <= time) { // 时间已过
                if (item instanceof ReplayPageChange) {
                    lastPageChange = item;
                } else if (item instanceof ReplayPageAnimation) {
                    lastAnimation = item;
                }
                iterator.remove();
            } else { // 不显示时间未到
                // Stopping here is correct only because drawList was sorted by time before it was
                // copied.
                break;
            }
        }

        if (lastPageChange != null) {
            final String pageChangeJson = lastPageChange.toString();
            // The JavaScript call is posted to the web view's queue rather than run on the calling
            // thread.
            docWebView.post(new Runnable() {

                @Override
                public void run() {

                    docWebView.loadUrl("javascript:pageChange("
                            + pageChangeJson.toString()
                            + ")");
                }
            });

            // Updated only when a page change was consumed in this call, so it keeps the previous
            // page otherwise.
            currentPageChange = lastPageChange;
            ReplayPageChange pageInfo = (ReplayPageChange) lastPageChange;

            if (listener != null) {
                listener.onPageChange(pageInfo.getEncryptDocId(),
                        pageInfo.getDocName(), pageInfo.getPageNum(),
                        pageInfo.getDocTotalPage());
            }
        }

        if (lastAnimation != null) {
            final ReplayPageAnimation animation = (ReplayPageAnimation) lastAnimation;
            // Posted after the page-change runnable, so on the same queue the page switch runs
            // first.
            docWebView.post(new Runnable() {

                @Override
                public void run() {
                    docWebView.loadUrl("javascript:animationChange("
                            + animation.toString()
                            + ")");
                }
            });
        }
    }

    public ReplayDrawInterface getCurrentPageChange() {
        return currentPageChange;
    }

    /**
     * pendingDrawList, currentPageChange, homePageLoaded and the retry count are left as they are.
     */
    public void clearData() {
        if (drawList != null) {
            drawList.clear();
        }
        if (pageInfoList != null) {
            pageInfoList.clear();
        }
        mainInfoLoaded = false;
    }

}
