/*
 * Lists the live sessions of one course and turns a tap into a login with the live SDK. Each row
 * shows the session name, an audition badge and a status line chosen from buttonStatus (1 not
 * started, 2 live window, 3 ended). A tap on a live session builds a LoginInfo and logs in through
 * DWLive, then opens LivePlayActivity. A tap on an ended session builds a ReplayLoginInfo and logs
 * in through DWLiveReplay, then opens ReplayActivity. Both logins need the user's id, a
 * "name$phone" viewer name and a timestamped token. Users who have not signed up can only open
 * audition sessions. Toast helpers move messages onto the main thread when called from another
 * thread.
 */
package com.bokecc.szmainmodule.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bokecc.AppCore;
import com.bokecc.datastore.prefs.AccountPrefs;
import com.bokecc.util.DateUtils;
import com.bokecc.sdk.mobile.live.util.Md5Encrypt;
import com.bokecc.livemodule.LivePlayActivity;
import com.bokecc.livemodule.ReplayActivity;
import com.bokecc.sdk.mobile.live.DWLive;
import com.bokecc.sdk.mobile.live.DWLiveLoginListener;
import com.bokecc.sdk.mobile.live.Exception.DWLiveException;
import com.bokecc.sdk.mobile.live.pojo.LoginInfo;
import com.bokecc.sdk.mobile.live.pojo.PublishInfo;
import com.bokecc.sdk.mobile.live.pojo.RoomInfo;
import com.bokecc.sdk.mobile.live.pojo.TemplateInfo;
import com.bokecc.sdk.mobile.live.pojo.Viewer;
import com.bokecc.sdk.mobile.live.replay.DWLiveReplay;
import com.bokecc.sdk.mobile.live.replay.DWLiveReplayLoginListener;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayLoginInfo;
import com.bokecc.szmainmodule.R;
import com.bokecc.szmainmodule.bean.CourseDetailInfo;
import com.bokecc.szmainmodule.bean.CourseLiveInfo;

import java.util.ArrayList;
import java.util.Date;

public class LiveClassAdapter extends RecyclerView.Adapter<LiveClassAdapter.LiveClassViewHolder> {

    private ArrayList<CourseLiveInfo> liveItems = new ArrayList<>();

    private LayoutInflater inflater;
    private Context context;

    /**
     * Must be set through setCourseDetail before the first bind, because binding and tap handling
     * read isValid without a null check.
     */
    private CourseDetailInfo courseDetail;


    public LiveClassAdapter(Context context) {
        this.context   = context;
        inflater = LayoutInflater.from(context);
    }

    public void setCourseDetail(CourseDetailInfo details) {
        this.courseDetail = details;
    }

    public void setItems(ArrayList<CourseLiveInfo> items) {
        this.liveItems.clear();
        this.liveItems.addAll(items);

        notifyDataSetChanged();
    }

    @Override
    public LiveClassViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.view_live_class_item, parent, false);
        return new LiveClassViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final LiveClassViewHolder holder, final int position) {
        holder.nameText.setText(liveItems.get(position).name);
        // The audition badge shows only to users who have not signed up (isValid 0) and only on
        // sessions with isAudition 1. Signed-up users never see it.
        if (courseDetail.isValid == 0) {
            if (liveItems.get(position).isAudition == 1) {
                holder.auditionFlag.setVisibility(View.VISIBLE);
            } else {
                holder.auditionFlag.setVisibility(View.GONE);
            }
        } else {
            holder.auditionFlag.setVisibility(View.GONE);
        }
        bindStatus(holder, liveItems.get(position).status, liveItems.get(position).buttonStatus, liveItems.get(position));
    }

    @Override
    public int getItemCount() {
        return liveItems.size();
    }

    /**
     * buttonStatus picks the main state. Inside the live window (2), status 1 shows "starting
     * soon" without the live icon, and any other status shows "live now" with it. The start time
     * is formatted with DateUtils from startTime in epoch milliseconds.
     */
    private void bindStatus(final LiveClassViewHolder holder, int status, final int buttonStatus, final CourseLiveInfo liveInfo) {
        if (buttonStatus == 2) {//直播中
            if (status == 1) {
                holder.livingIcon.setVisibility(View.GONE);
                holder.playStatusText.setText("即将开始");
                holder.playStatusText.setTextColor(0xFF0780EC);
                holder.startTimeText.setText(DateUtils.formatTime(new Date(liveInfo.startTime)));
                holder.startTimeText.setTextColor(0xFF999999);
                holder.timeIcon.setVisibility(View.VISIBLE);
            } else {
                holder.startTimeText.setText(DateUtils.formatTime(new Date(liveInfo.startTime)));
                holder.livingIcon.setVisibility(View.VISIBLE);
                holder.playStatusText.setText("正在直播");
                holder.playStatusText.setTextColor(0xFF0780EC);
                holder.startTimeText.setTextColor(0xFF999999);
                holder.timeIcon.setVisibility(View.VISIBLE);
            }
        } else {//未开始，直播结束
            holder.livingIcon.setVisibility(View.GONE);
            // A buttonStatus other than 1, 2 or 3 only hides the live icon. The text, colours and
            // time icon keep whatever a previous binding left.
            if (buttonStatus == 1) {
                holder.playStatusText.setText("未开始");
                holder.playStatusText.setTextColor(0xFF666666);
                holder.startTimeText.setText(DateUtils.formatTime(new Date(liveInfo.startTime)));
                holder.startTimeText.setTextColor(0xFF999999);
                holder.timeIcon.setVisibility(View.VISIBLE);
            } else if (buttonStatus == 3) {
                holder.playStatusText.setText("已结束");
                holder.playStatusText.setTextColor(0xFF999999);
                // Ended sessions replace the start time with a "watch replay" prompt in the accent
                // colour and hide the time icon.
                holder.startTimeText.setText("观看回放");
                holder.startTimeText.setTextColor(0xFF0780EC);
                holder.timeIcon.setVisibility(View.GONE);
            }
        }
        
        // The listener captures buttonStatus and liveInfo from this bind, so a recycled row is
        // re-wired on every bind.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A user who has not signed up may only open audition sessions. For anything else,
                // a "please sign up first" toast appears and the tap ends here.
                if (courseDetail.isValid == 0 && liveInfo.isAudition == 0) {
                    LiveClassAdapter.this.postToast("请先报名");
                    return;
                }
                if (buttonStatus == 3) {///回放
                    // A replay needs both recordId and roomId; if either is missing, the user is
                    // told the replay is still being generated.
                    if (TextUtils.isEmpty(liveInfo.recordId) || TextUtils.isEmpty(liveInfo.roomId)) {
                        LiveClassAdapter.this.postToast("回放正在生成中...");
                    } else {
                        ReplayLoginInfo replayLoginInfo = new ReplayLoginInfo();
                        replayLoginInfo.setRoomId(liveInfo.roomId);
                        replayLoginInfo.setUserId(AccountPrefs.getUserId(AppCore.getInstance().getAppContext()));
                        replayLoginInfo.setRecordId(liveInfo.recordId);
                        // The viewer name joins user name and phone with "$", read from the
                        // account preferences on each tap.
                        replayLoginInfo.setViewerName(AccountPrefs.getUserName(AppCore.getInstance().getAppContext()) + "$" + AccountPrefs.getUserPhone(AppCore.getInstance().getAppContext()));
                        // Viewer token: timestamp plus a slice of the salted hash
                        long millis = System.currentTimeMillis();
                        // substring(9, 24) keeps 15 characters of the MD5 hex string. The token is
                        // therefore the millisecond value t, then "$", then those 15 characters of
                        // md5(t + salt), and it changes on every tap.
                        String token = millis + "$" + Md5Encrypt.md5(millis + "YOUR_TOKEN_SALT").substring(9, 24);
                        replayLoginInfo.setViewerToken(token);
                        // setLoginParams only registers the listener and login data; startLogin
                        // below must come after it for the login to use them.
                        DWLiveReplay.getInstance().setLoginParams(new DWLiveReplayLoginListener() {
                            @Override
                            public void onException(DWLiveException e) {
                                LiveClassAdapter.this.postToast("回放直播间登录失败, Error Message" + e.getMessage());
                            }

                            @Override
                            public void onLogin(TemplateInfo templateInfo) {
                                LiveClassAdapter.this.postToast("回放直播间登录成功");
                                Intent intent = new Intent();
                                intent.setClass(context, ReplayActivity.class);
                                // The cover picture is passed only when course details exist;
                                // ReplayActivity opens without it otherwise.
                                if (courseDetail != null)
                                    intent.putExtra("coverPicture", courseDetail.coverPicture);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                // CLEAR_TOP together with NEW_TASK reuses an existing
                                // ReplayActivity in the task instead of stacking a second one.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                context.startActivity(intent);
                            }
                        }, replayLoginInfo);
                        DWLiveReplay.getInstance().startLogin();
                    }
                } else if (buttonStatus == 2) {
                    // A live-window session without a roomId does nothing on tap, with no toast.
                    if (!TextUtils.isEmpty(liveInfo.roomId)) {
                        LoginInfo loginInfo = new LoginInfo();
                        loginInfo.setRoomId(liveInfo.roomId);
                        loginInfo.setUserId(AccountPrefs.getUserId(AppCore.getInstance().getAppContext()));
                        loginInfo.setViewerName(AccountPrefs.getUserName(AppCore.getInstance().getAppContext()) + "$" + AccountPrefs.getUserPhone(AppCore.getInstance().getAppContext()));
                        long millis = System.currentTimeMillis();
                        // Same token scheme as the replay login: the timestamp, "$", then 15
                        // characters of the salted MD5 hash.
                        String token = millis + "$" + Md5Encrypt.md5(millis + "YOUR_TOKEN_SALT").substring(9, 24);
                        loginInfo.setViewerToken(token);

                        DWLive.getInstance().setDWLiveLoginParams(new DWLiveLoginListener() {

                            @Override
                            public void onLogin(TemplateInfo arg0, Viewer arg1, RoomInfo arg2, PublishInfo arg3) {
                                LiveClassAdapter.this.postToast("直播间登录成功");
                                Intent intent = new Intent();
                                intent.setClass(context, LivePlayActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                context.startActivity(intent);
                            }

                            @Override
                            public void onException(DWLiveException arg0) {
                                LiveClassAdapter.this.postToast("直播间登录失败, Error Message"
                                        + arg0.getMessage());
                            }


                        }, loginInfo);
                        // Must run after setDWLiveLoginParams, since the login reads the
                        // parameters registered just above.
                        DWLive.getInstance().startLogin();
                    }
                } else if (buttonStatus == 1) {//开播前30分钟可进入，点击默认提示
                   // For sessions that have not started, the tap only shows a hint that the room
                   // opens 30 minutes before class.
                   LiveClassAdapter.this.postToast("开课前30分钟可进入直播间");
                }
            }
        });
    }

    /**
     * Safe to call from any thread: off the main thread, the toast is posted to the main looper;
     * on it, the toast shows at once. The SDK login callbacks above rely on this.
     */
    public void postToast(final String toast) {
        if (!isMainThread()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    showToast(toast);
                }
            });
        } else {
            showToast(toast);
        }
    }

    /**
     * Same thread check as postToast, for any runnable: it runs inline on the main thread and is
     * posted otherwise.
     */
    public void runOnMainThread(Runnable runnable) {
        if (!isMainThread()) {
            new Handler(Looper.getMainLooper()).post(runnable);
        } else {
            runnable.run();
        }
    }

    private void showToast(String toast) {
        // Null or empty messages are dropped without showing a toast.
        if (TextUtils.isEmpty(toast)) {
            return;
        }
        Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
    }

    protected boolean isMainThread() {
        // A thread with no looper gets null from myLooper, so it also counts as not main.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    class LiveClassViewHolder extends RecyclerView.ViewHolder {

        LinearLayout container;
        TextView nameText;
        TextView startTimeText;
        ImageView livingIcon;
        TextView playStatusText;
        ImageView timeIcon;
        TextView auditionFlag;

        LiveClassViewHolder(View itemView) {
            super(itemView);
            this.container      = (LinearLayout) itemView.findViewById(R.id.ll_live_class_container);
            this.nameText       = (TextView)    itemView.findViewById(R.id.live_course_name);
            this.startTimeText  = (TextView)    itemView.findViewById(R.id.live_course_start_time);
            this.livingIcon     = (ImageView)   itemView.findViewById(R.id.ic_is_living);
            this.playStatusText = (TextView)    itemView.findViewById(R.id.play_status);
            this.timeIcon       = (ImageView)   itemView.findViewById(R.id.iv_live_time);
            this.auditionFlag   = (TextView)    itemView.findViewById(R.id.live_audition_flag);
        }
    }
}
