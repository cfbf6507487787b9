/*
 * Lists timetable entries as a vertical timeline of cards and lets the user enter a live room or
 * watch a replay from each card. setTimeTables copies entries into the adapter's list and redraws.
 * Binding fills name, flag, time range, teacher and avatar, trims the connector lines at both
 * ends, and sets the action button from buttonStatus. Pressing the button builds login details
 * from AccountPrefs, registers them with the DWLive or DWLiveReplay singleton, then starts login.
 * The listener opens the player on success. showToast moves toasts to the main thread, so these
 * callbacks can use it.
 */
package com.bokecc.szmainmodule.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bokecc.AppCore;
import com.bokecc.datastore.prefs.AccountPrefs;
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
import com.bokecc.szmainmodule.bean.TimeTableInfo;
import com.bokecc.szmainmodule.badge.TypeFlagBinder;
import com.bokecc.util.DateUtils;
import com.bokecc.sdk.mobile.live.util.Md5Encrypt;
import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 课程表Adapter
 */

@SuppressLint("SetTextI18n") public class TimeTableAdapter extends RecyclerView.Adapter {

    /**
     * Replaced wholesale by setTimeTables; click listeners read it again at click time, not at
     * bind time.
     */
    private ArrayList<TimeTableInfo> timeTables = new ArrayList<>();

    private Context context;
    private LayoutInflater inflater;

    public TimeTableAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Clears and copies, so the caller may keep changing its own list without affecting the
     * adapter; the argument must not be null.
     */
    public void setTimeTables(List<TimeTableInfo> timeTables) {
        this.timeTables.clear();
        this.timeTables.addAll(timeTables);
        notifyDataSetChanged();
    }

    public TimeTableViewHolder createTimeTableViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.view_time_table, parent, false);
        return new TimeTableViewHolder(view);
    }

    public void bindTimeTableViewHolder(final TimeTableViewHolder holder, final int position) {
        holder.titleView.setText(timeTables.get(position).name);
        TypeFlagBinder.bindFlag(timeTables.get(position).type, holder.flagView);

        // startTime and endTime are turned into Date as milliseconds since the epoch, each
        // formatted by DateUtils and joined with a dash after the label.
        holder.liveTimeView.setText("直播时间：" + DateUtils.formatDate(new Date(timeTables.get(position).startTime)) + " - " + DateUtils.formatDate(new Date(timeTables.get(position).endTime)));
        holder.teacherNameView.setText(timeTables.get(position).teacherName);
        // A null or empty avatar URL shows the bundled default head icon; otherwise Glide loads
        // the URL with the application context, so the request is not tied to an activity
        // lifecycle.
        if (TextUtils.isEmpty(timeTables.get(position).teacherHeadImg)) {
            holder.teacherHeadView.setImageResource(R.mipmap.default_head_icon);
        } else {
            Glide.with(AppCore.getInstance().getAppContext()).load(timeTables.get(position).teacherHeadImg).into(holder.teacherHeadView);
        }

        // Connector lines join neighbouring cards: the first card hides the line above it and the
        // last hides the line below it. INVISIBLE keeps the space so all cards stay aligned; with
        // a single entry both lines are hidden. Both branches set visibility because holders are
        // recycled.
        if (position == 0) {
            holder.upLine.setVisibility(View.INVISIBLE);
        } else {
            holder.upLine.setVisibility(View.VISIBLE);
        }

        if (position == (getItemCount() - 1)) {
            holder.downLine.setVisibility(View.INVISIBLE);
        } else {
            holder.downLine.setVisibility(View.VISIBLE);
        }

        // buttonStatus picks the button: 2 enters the live room, 1 shows a not-started state whose
        // click only logs, and 3 opens the replay. Other values change nothing on the button.
        if (timeTables.get(position).buttonStatus == 2) {
            holder.liveButton.setText("进入直播间");
            holder.liveButton.setTextColor(0xffffffff);
            holder.liveButton.setBackgroundColor(0xff0780ec);
            holder.liveButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // position was captured at bind time. If setTimeTables has since shortened the
                    // list, the index may be past its end, so the click is dropped instead of
                    // throwing IndexOutOfBoundsException.
                    if (position >= timeTables.size()) {
                        Log.e("示例课堂", "捕获课程表IndexOutOfBoundsException异常，不继续执行后续逻辑。");
                        return;
                    }
                    // Type 3 gets a message instead of playback, type 2 logs into the live room,
                    // and any other type does nothing.
                    if (timeTables.get(position).type == 3) {
                        showToast("互动课暂时不支持手机观看，请在电脑上观看");
                    } else if (timeTables.get(position).type == 2) {
                        // Without a room id there is nothing to log into, so the click is ignored.
                        if (TextUtils.isEmpty(timeTables.get(position).roomId)) {
                            return;
                        }
                        LoginInfo loginInfo = new LoginInfo();
                        loginInfo.setRoomId(timeTables.get(position).roomId);
                        loginInfo.setUserId(AccountPrefs.getUserId(AppCore.getInstance().getAppContext()));
                        // The viewer name joins the stored user name and phone with "$".
                        loginInfo.setViewerName(AccountPrefs.getUserName(AppCore.getInstance().getAppContext()) + "$" + AccountPrefs.getUserPhone(AppCore.getInstance().getAppContext()));
                        long time = System.currentTimeMillis();
                        // Token is the current time in milliseconds, "$", then the 15 characters
                        // at indexes 9 to 23 of the MD5 string of that same time followed by a
                        // fixed salt. Both parts use the same time value so they match.
                        loginInfo.setViewerToken(time + "$" + Md5Encrypt.md5(time + "YOUR_TOKEN_SALT").substring(9, 24));

                        // Parameters and listener must be registered before startLogin, which uses
                        // them; the result arrives later through onLogin or onException.
                        DWLive.getInstance().setDWLiveLoginParams(new DWLiveLoginListener() {

                            @Override
                            public void onLogin(TemplateInfo templateInfo, Viewer viewerInfo, RoomInfo roomInfo, PublishInfo liveInfo) {
                                showToast("直播间登录成功");
                                Intent intent = new Intent(context, LivePlayActivity.class);
                                // NEW_TASK lets startActivity work when context is not an
                                // Activity; CLEAR_TOP finishes activities above an existing
                                // LivePlayActivity in the task.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                context.startActivity(intent);
                            }

                            @Override
                            public void onException(DWLiveException exception) {
                                // Failure only shows a toast with the exception message and leaves
                                // the user on this list.
                                showToast("直播间登录失败, Error Message" + exception.getMessage());
                            }
                        }, loginInfo);
                        DWLive.getInstance().startLogin();

                    }
                }
            });
        } else if (timeTables.get(position).buttonStatus == 1) {
            holder.liveButton.setText("尚未开始");
            holder.liveButton.setTextColor(0xffffffff);
            holder.liveButton.setBackgroundColor(0xffC8C8C8);
            holder.liveButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Log.e("示例课堂", "尚未开始，不做任何事情");
                }
            });
        } else if (timeTables.get(position).buttonStatus == 3) {
            holder.liveButton.setText("观看回放");
            holder.liveButton.setTextColor(0xffffffff);
            holder.liveButton.setBackgroundColor(0xff0780ec);
            holder.liveButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Same guard as the live button: a list shortened since binding makes the
                    // captured index invalid, so the click is dropped.
                    if (position >= timeTables.size()) {
                        Log.e("示例课堂", "捕获课程表IndexOutOfBoundsException异常，不继续执行后续逻辑。");
                        return;
                    }
                    if (timeTables.get(position).type == 3) {
                        showToast("互动课暂时不支持手机观看，请在电脑上观看");
                    } else if (timeTables.get(position).type == 2) {
                        // 判断直播是不是有录制回放
                        if (timeTables.get(position).buttonStatus != 3) {
                            return;
                        }

                        // Both a record id and a room id are needed to name the replay; if either
                        // is empty, the replay is treated as still being generated and the user is
                        // told so.
                        if (TextUtils.isEmpty(timeTables.get(position).recordId) || TextUtils.isEmpty(timeTables.get(position).roomId)) {
                            showToast("回放正在生成中...");
                            return;
                        }
                        ReplayLoginInfo replayLoginInfo = new ReplayLoginInfo();
                        replayLoginInfo.setRoomId(timeTables.get(position).roomId);
                        replayLoginInfo.setUserId(AccountPrefs.getUserId(AppCore.getInstance().getAppContext()));
                        replayLoginInfo.setRecordId(timeTables.get(position).recordId);
                        replayLoginInfo.setViewerName(AccountPrefs.getUserName(AppCore.getInstance().getAppContext()) + "$" + AccountPrefs.getUserPhone(AppCore.getInstance().getAppContext()));
                        long time = System.currentTimeMillis();
                        // Same token format as the live login: time, "$" and a 15-character slice
                        // of the salted MD5 of that time.
                        replayLoginInfo.setViewerToken(time + "$" + Md5Encrypt.md5(time + "YOUR_TOKEN_SALT").substring(9, 24));

                        // As with the live room, login parameters go to the replay singleton first
                        // and startLogin follows.
                        DWLiveReplay.getInstance().setLoginParams(new DWLiveReplayLoginListener() {

                            @Override
                            public void onException(DWLiveException exception) {
                                showToast("回放直播间登录失败, Error Message" + exception.getMessage());
                            }

                            @Override
                            public void onLogin(TemplateInfo templateInfo) {
                                showToast("回放直播间登录成功");
                                Intent intent = new Intent(context, ReplayActivity.class);
                                // The cover URL is read from the list at the moment login
                                // succeeds, not when the button was pressed.
                                intent.putExtra("coverPicture", timeTables.get(position).coverPicture);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                context.startActivity(intent);
                            }
                        }, replayLoginInfo);
                        DWLiveReplay.getInstance().startLogin();
                    }
                }
            });
        }

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTimeTableViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindTimeTableViewHolder((TimeTableViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return timeTables.size();
    }

    class TimeTableViewHolder extends RecyclerView.ViewHolder {

        LinearLayout classCard;
        TextView flagView;
        TextView titleView;
        TextView teacherNameView;
        TextView liveTimeView;
        CircleImageView teacherHeadView;
        TextView liveButton;
        View upLine;
        View downLine;

        /**
         * Looks up the card's views once per inflated layout; teacher_head_icon must be a
         * CircleImageView for the cast.
         */
        public TimeTableViewHolder(View itemView) {
            super(itemView);
            classCard = (LinearLayout) itemView.findViewById(R.id.class_card);
            flagView = (TextView) itemView.findViewById(R.id.tv_class_flag);
            titleView = (TextView) itemView.findViewById(R.id.tv_class_title);
            liveTimeView = (TextView) itemView.findViewById(R.id.live_time);
            teacherNameView = (TextView) itemView.findViewById(R.id.teacher_name);
            liveButton = (TextView) itemView.findViewById(R.id.live_button);
            teacherHeadView = (CircleImageView) itemView.findViewById(R.id.teacher_head_icon);
            upLine = itemView.findViewById(R.id.up_line);
            downLine = itemView.findViewById(R.id.down_line);
        }
    }

    /**
     * Callable from any thread: off the main thread it posts the toast to the main looper, which
     * lets the SDK login callbacks report results; on the main thread it shows the toast at once.
     */
    public void showToast(final String text) {

        if (!isMainThread()) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {

                @Override
                public void run() {
                    showToastNow(text);

                }
            });
        } else {
            showToastNow(text);

        }

    }

    /**
     * Runs the task at once on the main thread, otherwise posts it to the main looper, so off the
     * main thread it has not yet run when this returns.
     */
    public void runOnMainThread(Runnable runnable) {

        if (!isMainThread()) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(runnable);
        } else {
            runnable.run();
        }

    }

    /**
     * Null or empty text shows nothing; otherwise a short toast is made with the adapter's
     * context. Must run on the main thread, which showToast ensures.
     */
    private void showToastNow(String text) {

        if (TextUtils.isEmpty(text)) {
            return;
        }
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();

    }

    /**
     * True only when the calling thread's looper is the main looper; a thread without a looper
     * gets null and so false.
     */
    protected boolean isMainThread() {
        return (Looper.myLooper() == Looper.getMainLooper());
    }



}
