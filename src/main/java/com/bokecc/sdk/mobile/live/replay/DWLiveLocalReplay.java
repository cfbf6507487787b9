/*
 * Plays back a locally stored recording through one shared instance. setReplayParams supplies the
 * player, document view, listener and directory, and start(Surface) runs a background thread that
 * prepares the video file and then parses meta.json, passing template, room, broadcast, chat, Q&A
 * and page data to the listener. When the template enables the document view, page changes and
 * stroke data are sorted by time, and a Timer task polls the player position every period
 * milliseconds. Each tick replays page switches and strokes up to that second, and page switches
 * are posted to handler. stop() cancels the task and resets the player; onDestroy drops the view,
 * player and listener references.
 */
package com.bokecc.sdk.mobile.live.replay;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Surface;

import com.bokecc.sdk.mobile.live.Exception.DWLiveException;
import com.bokecc.sdk.mobile.live.Exception.ErrorCode;
import com.bokecc.sdk.mobile.live.pojo.PageInfo;
import com.bokecc.sdk.mobile.live.pojo.RoomInfo;
import com.bokecc.sdk.mobile.live.pojo.TemplateInfo;
import com.bokecc.sdk.mobile.live.replay.doc.DrawManager;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayBroadCastMsg;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayChatMsg;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayDraw;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayDrawInterface;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayLiveInfo;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayPageChange;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayPageInfo;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayQAMsg;
import com.bokecc.sdk.mobile.util.HttpUtil;
import com.bokecc.sdk.mobile.live.widget.DocImageView;
import com.bokecc.sdk.mobile.live.widget.DocView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * 本地回放类，回放场景
 *
 */
public class DWLiveLocalReplay {
    /**
     * Root of the local recording: the video file, meta.json and page images under
     * image/<docId>/<page>.jpg are all resolved against it.
     */
    private String replayDir;
    private DocView docView;
    private DocImageView docImageView;
    private IjkMediaPlayer mediaPlayer;
    private DWLiveLocalReplayListener listener;
    private Surface surface;
    /**
     * Holds the stroke data from the meta "draw" array; parseDrawData recreates it if onDestroy
     * has set it to null.
     */
    private DrawManager drawManager = new DrawManager();
    /**
     * Page-change events in time order; resetDrawInfo copies them into drawInfoSnapshot, which the
     * timer then consumes.
     */
    private ArrayList<ReplayDrawInterface> drawInfoList = new ArrayList<ReplayDrawInterface>();

    /**
     * Eagerly created singleton, so every field below carries over between sessions;
     * setReplayParams must run before start.
     */
    private static DWLiveLocalReplay instance = new DWLiveLocalReplay();
    private ArrayList<ReplayPageInfo> pageInfoList = new ArrayList<ReplayPageInfo>();
    /**
     * A single Timer thread runs every doc task; startDocTimer cancels the previous task before it
     * schedules a new one.
     */
    private Timer docTimer = new Timer();
    private TimerTask docTimerTask;
    /**
     * Read only when startDocTimer schedules the task, so a new interval takes effect at the next
     * schedule.
     */
    private long period = 1000;
    /**
     * Whole second seen on the previous tick; a smaller current second means playback moved
     * backwards.
     */
    private long lastPosition = 0;
    /**
     * Dispatches by message code: 1 draws one stroke, 2 sets the page background and 3 starts
     * drawing; the timer below sends only code 2.
     */
    private Handler handler = new Handler() {
        public void handleMessage(final android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    // 显示笔画
                    final ReplayDraw replayDraw = (ReplayDraw) msg.obj;
                    try {
                        // The stroke data is a JSON string parsed on each message; if parsing
                        // fails, the error is logged and that stroke is skipped.
                        docImageView.drawPath(new JSONObject(replayDraw.getData()), true);
                    } catch (JSONException e) {
                        Log.e("DWLiveLocalReplay", e.getLocalizedMessage());
                    }
                    break;
                case 2:
                    // 设置背景图
                    final ReplayPageChange replayPageInfo = (ReplayPageChange) msg.obj;
                    PageInfo pageInfo = new PageInfo();
                    pageInfo.setPageIndex(replayPageInfo.getPageNum());
                    pageInfo.setPageUrl(HttpUtil.getUrl(replayPageInfo.getUrl(), false));
                    pageInfo.setDocId(replayPageInfo.getEncryptDocId());
                    // Cached page image path, for example replayDir "/sdcard/r", doc id "d1" and
                    // page 3 give "/sdcard/r/image/d1/3.jpg".
                    String path = replayDir + "/image/" + pageInfo.getDocId() + "/" + pageInfo.getPageIndex() + ".jpg";
                    if (docImageView != null) {
                        docImageView.setBackgroundBitmap(pageInfo, true, path);
                    }
                    break;
                case 3:
                    docImageView.startDrawing();
                    break;
                default:
                    break;
            }
        }

        ;
    };
    private RoomInfo roomInfo;
    private TemplateInfo templateInfo;
    private ReplayLiveInfo liveInfo;
    private TreeSet<ReplayChatMsg> chatMessages;
    private Map<String, ReplayQAMsg> qaMap;
    private TreeSet<ReplayQAMsg> qaMessages;
    private ArrayList<ReplayDrawInterface> drawInfoSnapshot;
    /**
     * Allows at most one load at a time: start creates a new thread only when none exists or the
     * last one has finished.
     */
    private Thread loadThread;
    /**
     * Checked at the top of setVideoDataSource and readMetaFile, so a stop() before the thread
     * reaches a step skips that step.
     */
    private boolean stopped = false;

    private DWLiveLocalReplay() {

    }

    /**
     * 获取DWLiveLocalReplay实例
     */
    public static DWLiveLocalReplay getInstance() {
        return instance;
    }

    /**
     * 设置回放参数
     */
    public void setReplayParams(DWLiveLocalReplayListener listener, IjkMediaPlayer mediaPlayer, DocView docView, String replayDir) {
        this.mediaPlayer = mediaPlayer;
        this.docView = docView;
        this.listener = listener;
        this.replayDir = replayDir;
        // When docView is null, the earlier docImageView stays in place.
        if (this.docView != null) {
            this.docImageView = this.docView.getImageView();
        }
    }

    /**
     * 加载文档、聊天回放视频信息
     */
    public void start(Surface surface) {
        this.surface = surface;
        // Cleared so that a start after a stop() can run its steps again.
        stopped = false;
        // If a load is still running, start only stores the new surface and clears stopped; it
        // does not launch a second thread.
        if (loadThread == null || !loadThread.isAlive()) {
            loadThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        // The video is prepared before the meta is read; prepareAsync returns
                        // immediately, so parsing does not wait for the player.
                        prepareVideo();
                        readMetaFile();
                    } catch (JSONException e) {
                        Log.e("DWLiveLocalReplay", e.getLocalizedMessage());
                        notifyException(new DWLiveException(ErrorCode.PROCESS_FAIL,
                                "返回信息失败"));
                    } catch (DWLiveException e) {
                        Log.e("DWLiveLocalReplay", e.getLocalizedMessage());
                        notifyException(e);
                    } catch (IOException e) {
                        Log.e("DWLiveLocalReplay", e.getLocalizedMessage());
                        notifyException(new DWLiveException(ErrorCode.NETWORK_ERROR,
                                "网络异常"));
                    }
                }
            });
            loadThread.start();
        }
    }

    /**
     * 中止回放
     */
    public void stop() {
        // The load thread is not interrupted; the flag only stops steps that have not yet begun.
        stopped = true;
        if (docTimerTask != null) {
            docTimerTask.cancel();
        }
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
                mediaPlayer.reset();
            } catch (Exception e) {
                Log.e("sdk", "" + e.getMessage());
            }
        }
        drawInfoList.clear();
        pageInfoList.clear();
    }

    /**
     * Last resolved video path, or empty when neither video file exists.
     */
    String videoPath = "";

    private void prepareVideo() throws IOException {
        setVideoDataSource();
    }

    private void setVideoDataSource() throws IOException {
        if (stopped) {
            return;
        }
        videoPath = "";
        // c.mp4 is preferred; a file named "c" with no extension is the fallback.
        File videoFile = new File(replayDir + "/c.mp4");
        if (videoFile.exists()) { // mp4格式数据源
            videoPath = videoFile.getAbsolutePath();
        } else {
            videoFile = new File(replayDir + "/c");
            if (videoFile.exists()) {
                videoPath = videoFile.getAbsolutePath();
            }
        }
        // When no video file is found, the player is left untouched and no error is raised; meta
        // parsing still runs.
        if (videoPath != null && videoPath.length() > 0 && mediaPlayer != null) {
            mediaPlayer.reset();
            // Set after reset and before prepareAsync so that this preparation picks up the
            // option.
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "soundtouch", 1);
            mediaPlayer.setSurface(surface);
            mediaPlayer.setDataSource(videoPath);
            mediaPlayer.prepareAsync();
        }
    }

    private void readMetaFile() throws DWLiveException, IOException, JSONException {
        if (stopped) {
            return;
        }
        // Lines are joined with "\n". A read failure is only printed, which leaves partial or
        // empty text; parseReplayInfo then throws JSONException on it, reported as PROCESS_FAIL.
        StringBuilder fileData = new StringBuilder();
        File metaFile = new File(replayDir + "/meta.json");
        FileInputStream inputStream = null;
        InputStreamReader streamReader = null;
        BufferedReader reader = null;

        try {
            inputStream = new FileInputStream(metaFile);
            streamReader = new InputStreamReader(inputStream, "UTF-8");
            reader = new BufferedReader(streamReader);

            String curLine;
            while ((curLine = reader.readLine()) != null) {
                fileData.append(curLine).append("\n");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
            if (streamReader != null) {
                streamReader.close();
            }
            if (reader != null) {
                reader.close();
            }
        }
        parseReplayInfo(fileData.toString());
    }

    private void parseReplayInfo(String jsonStr) throws DWLiveException, JSONException {
        // readMetaFile always passes StringBuilder text, so this branch is not reached from it.
        if (jsonStr == null) {
            throw new DWLiveException(ErrorCode.NETWORK_ERROR, "网络问题");
        }
        JSONObject datas = new JSONObject(jsonStr);
        // getBoolean throws JSONException when "success" is missing, which also ends in
        // PROCESS_FAIL.
        boolean success = datas.getBoolean("success");
        if (!success) {
            // 无数据
            throw new DWLiveException(ErrorCode.PROCESS_FAIL, "获取历史信息失败");
        }
        datas = datas.getJSONObject("datas");

        // 解析模板信息
        JSONObject template = datas.getJSONObject("template");
        templateInfo = new TemplateInfo(template);

        // 解析room信息
        JSONObject room = datas.getJSONObject("room");
        roomInfo = new RoomInfo(room);

        liveInfo = new ReplayLiveInfo();
        // A missing startTime or endTime becomes an empty string rather than null.
        if (datas.has("startTime")) {
            liveInfo.setStartTime(datas.getString("startTime"));
        } else {
            liveInfo.setStartTime("");
        }
        if (datas.has("endTime")) {
            liveInfo.setEndTime(datas.getString("endTime"));
        } else {
            liveInfo.setEndTime("");
        }

        // onInfo fires before any message callbacks.
        if (listener != null) {
            listener.onInfo(templateInfo, roomInfo);
        }
        // 解析广播与聊天数据
        JSONObject metaObj = datas.getJSONObject("meta");
        if (metaObj.has("broadcast")) {
            parseBroadcast(metaObj.getJSONArray("broadcast"));
        }
        // A section is parsed only when its template flag is exactly "1"; if the flag is on but
        // the array is missing, getJSONArray throws, ending the parse before onInitFinished.
        if ("1".equals(templateInfo.getChatView())) {
            parseChatMessages(metaObj.getJSONArray("chatLog"));
        }
        // 解析问答数据
        if ("1".equals(templateInfo.getQaView())) {
            // Questions must be parsed before answers, because answers attach to qaMap entries by
            // encryptId.
            parseQuestions(metaObj.getJSONArray("question"));
            parseAnswers(metaObj.getJSONArray("answer"));
            buildQaMessages();
        }
        // 解析PDF数据
        if ("1".equals(templateInfo.getPdfView()) && docImageView != null) {
            drawInfoList.clear();
            // A new list replaces the old one, so a list handed to an earlier onPageInfoList is
            // not altered.
            pageInfoList = new ArrayList<ReplayPageInfo>();
            parsePageChanges(metaObj.getJSONArray("pageChange"));
            parseDrawData(metaObj.getJSONArray("draw"));
            // 对doc信息进行按时间顺序排序
            Collections.sort(pageInfoList, new Comparator<ReplayPageInfo>() {
                @Override
                public int compare(ReplayPageInfo lhs, ReplayPageInfo rhs) {
                    Integer lhsTime = lhs.getTime();
                    Integer rhsTime = rhs.getTime();
                    if (lhsTime == rhsTime) {
                        return 0;
                    } else {
                        return (lhsTime.compareTo(rhsTime));
                    }
                }
            });
            // 对DrawInfo进行按时间顺序排序
            Collections.sort(drawInfoList, new Comparator<ReplayDrawInterface>() {
                @Override
                public int compare(ReplayDrawInterface lhs, ReplayDrawInterface rhs) {
                    Integer lhsTime = lhs.getTime();
                    Integer rhsTime = rhs.getTime();
                    if (lhsTime == rhsTime) {
                        return 0;
                    } else {
                        return (lhsTime.compareTo(rhsTime));
                    }
                }
            });
            // The snapshot is rebuilt before the timer starts, so the first tick consumes a fresh
            // copy.
            resetDrawInfo();
            startDocTimer();
            if (listener != null) {
                listener.onPageInfoList(pageInfoList);
            }
        }
        // Reached only if every enabled section parsed without an exception.
        if (listener != null) {
            listener.onInitFinished();
        }
    }

    private void parseBroadcast(JSONArray broadcastArray) throws JSONException {
        // All broadcasts are delivered in one call at load time, not as playback reaches them.
        ArrayList<ReplayBroadCastMsg> broadCastMsgs = new ArrayList<ReplayBroadCastMsg>();
        for (int i = 0; i < broadcastArray.length(); i++) {
            JSONObject broadcastObj = broadcastArray.getJSONObject(i);
            ReplayBroadCastMsg broadCastMsg = new ReplayBroadCastMsg(broadcastObj);
            broadCastMsgs.add(broadCastMsg);
        }
        if (listener != null) {
            listener.onBroadCastMessage(broadCastMsgs);
        }
    }

    private void parseChatMessages(JSONArray chatLogArray) throws JSONException {
        // A ReplayChatMsg instance serves as the comparator; messages it ranks equal are kept once
        // by the TreeSet.
        chatMessages = new TreeSet<ReplayChatMsg>(new ReplayChatMsg());
        for (int i = 0; i < chatLogArray.length(); i++) {
            JSONObject chatMsgObj = chatLogArray.getJSONObject(i);
            ReplayChatMsg chatMsg = new ReplayChatMsg(chatMsgObj);
            chatMessages.add(chatMsg);
        }
        if (listener != null) {
            listener.onChatMessage(chatMessages);
        }
    }

    private void parseQuestions(JSONArray questionArray) throws JSONException {
        qaMap = new HashMap<String, ReplayQAMsg>();
        for (int i = 0; i < questionArray.length(); i++) {
            ReplayQAMsg replayQAMsg = new ReplayQAMsg();
            replayQAMsg.setQuestionMsg(questionArray.getJSONObject(i));
            // If a question id repeats, the later entry replaces the earlier one in the map.
            qaMap.put(replayQAMsg.getReplayQuestionMsg().getQuestionId(), replayQAMsg);
        }
    }

    private void parseAnswers(JSONArray answerArray) throws JSONException {
        for (int i = 0; i < answerArray.length(); i++) {
            // Private answers are skipped, and answers whose encryptId matches no question are
            // dropped; the rest go to setAnswerMsg in array order.
            if (answerArray.getJSONObject(i).getInt("isPrivate") == 1) {// 忽略私密问答
                continue;
            }
            String questionId = answerArray.getJSONObject(i).getString("encryptId");
            if (qaMap.get(questionId) != null) {
                qaMap.get(questionId).setAnswerMsg(answerArray.getJSONObject(i));
            }
        }
    }

    private void buildQaMessages() {
        qaMessages = new TreeSet<ReplayQAMsg>(new ReplayQAMsg());
        // Includes questions without answers; ordering comes from the ReplayQAMsg comparator.
        qaMessages.addAll(qaMap.values());
        if (listener != null) {
            listener.onQuestionAnswer(qaMessages);
        }
    }

    private void parseDrawData(JSONArray drawArray) throws JSONException {
        // drawManager is null after onDestroy, so it is recreated here.
        if (drawManager == null) {
            drawManager = new DrawManager();
        }
        drawManager.setDrawData(drawArray);
    }

    private void parsePageChanges(JSONArray pageChangeArray) throws JSONException {
        for (int i = 0; i < pageChangeArray.length(); i++) {
            JSONObject pageChangeObj = pageChangeArray.getJSONObject(i);
            // DrawInfo和DocInfo分别保存在两个列表中
            drawInfoList.add(new ReplayPageChange(pageChangeObj, false));
            pageInfoList.add(new ReplayPageInfo(pageChangeObj));
        }
    }


    /**
     * 设置当前播放速度
     */
    public void setSpeed(float speed) {
        if (mediaPlayer != null) {
            mediaPlayer.setSpeed(speed);
        }
    }

    /**
     * 获取当前播放速度
     */
    public float getSpeed() {
        if (mediaPlayer != null) {
            return mediaPlayer.getSpeed(1);
        }
        // Returns 0 when no player is set.
        return 0;
    }

    /**
     * 设置文档轮询时间
     *
     * @param millis 轮询时间(毫秒)
     */
    public void setDocTimerInterval(long millis) {
        // Applies only to the next startDocTimer call; an already scheduled task keeps its old
        // period.
        period = millis;
    }

    /**
     * 重置笔画信息
     */
    private void resetDrawInfo() {
        if (docImageView != null) {
            docImageView.clearDrawInfo();
        }
        // Copied so that the timer can remove consumed items without touching drawInfoList, and a
        // backward seek can start again from the full list.
        drawInfoSnapshot = new ArrayList<ReplayDrawInterface>(drawInfoList);
    }

    /**
     * 文档和笔画显示计时器
     */
    private void startDocTimer() {
        // Cancelling first means only one doc task ticks at a time.
        if (docTimerTask != null) {
            docTimerTask.cancel();
        }
        docTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Ticks while paused or without a view return early, so lastPosition keeps its
                // value.
                if (mediaPlayer == null || !mediaPlayer.isPlaying() || docImageView == null) {
                    return;
                }
                // Milliseconds are truncated to whole seconds, for example 12,900 ms gives 12.
                long seconds = mediaPlayer.getCurrentPosition() / 1000;
                // Example: lastPosition 30 and seconds 10 rebuild the snapshot and reset the shown
                // strokes, so the loop below replays everything up to second 10.
                if (lastPosition > seconds) {
                    // 播放位置回退，重置页面数据
                    resetDrawInfo();
                    try {
                        if (drawManager != null) {
                            drawManager.resetShowData();
                        }// 更新笔画
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                ReplayPageChange pageChange = null;
                Iterator<ReplayDrawInterface> iterator = drawInfoSnapshot.iterator();
                // The snapshot is sorted, so the loop removes every item with time <= seconds and
                // keeps the last page change. Example: with items at 0, 5 and 20 and seconds 12,
                // the items at 0 and 5 are consumed, the page at 5 is shown, and the item at 20
                // waits.
                while (iterator.hasNext()) {
                    ReplayDrawInterface item = iterator.next();
                    if (item.getTime() > seconds) {
                        break;
                    } else {
                        if (item instanceof ReplayPageChange) {
                            pageChange = (ReplayPageChange) item;
                        }
                        iterator.remove();
                    }
                }
                // Only the latest page change of the tick is posted; the pages passed over in
                // between are never shown.
                if (pageChange != null) {
                    android.os.Message message = new android.os.Message();
                    message.what = 2;
                    message.obj = pageChange;
                    handler.sendMessage(message);
                    // currentPage persists between ticks, so strokes are still drawn on ticks that
                    // bring no page change.
                    currentPage = pageChange;
                    if (listener != null) {
                        listener.onPageChange(pageChange.getEncryptDocId(), pageChange.getDocName(),
                                pageChange.getPageNum(), pageChange.getDocTotalPage());
                    }
                }

                ReplayPageChange replayPageChange = (ReplayPageChange) currentPage;
                if (replayPageChange != null) { // 更新笔画
                    if (drawManager != null) {
                        // Draws the strokes up to the current second for the current page number.
                        drawManager.showDocDraw(docImageView, seconds, replayPageChange.getPageNum(), false);
                    }
                }
                // Updated only on ticks that pass the early return above.
                lastPosition = seconds;
            }
        };
        // Starts immediately, then repeats every period milliseconds on the Timer thread.
        docTimer.schedule(docTimerTask, 0, period);
    }

    /**
     * Last page change applied; it is not cleared by stop or by a backward seek.
     */
    private ReplayDrawInterface currentPage = null;

    /**
     * 通知异常
     */
    private void notifyException(DWLiveException e) {
        // Exceptions are dropped when no listener is set.
        if (listener != null) {
            listener.onException(e);
        }
    }

    /**
     * Clears references only; the doc timer task stays scheduled but returns early once
     * mediaPlayer is null.
     */
    public void onDestroy() {
        this.docView = null;
        this.docImageView = null;
        this.mediaPlayer = null;
        this.listener = null;
        this.surface = null;
        if (drawManager != null) {
            drawManager.release();
            drawManager = null;
        }
    }

    /**
     * Null until meta.json has been parsed.
     */
    public TemplateInfo getTemplateInfo() {
        return templateInfo;
    }

    public ReplayLiveInfo getReplayLiveInfo() {
        return liveInfo;
    }
}
