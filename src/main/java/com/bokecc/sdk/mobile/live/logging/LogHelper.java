/*
 * Appends timestamped log lines to one file per day under external storage, starting a new thread
 * for each write. init must run first, because it records the context, the enabled flag and the
 * directory. writeLog then checks those values and passes the text to a new LogWriterThread. That
 * thread opens the day's file in append mode on the caller's thread, then writes the line and
 * closes the file on its own thread.
 */
package com.bokecc.sdk.mobile.live.logging;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日志助手，将日志写入本地
 */
public class LogHelper {

    private Context context = null;
    private LogWriterThread writerThread = null;
    private static LogHelper instance = null;
    /**
     * Static, so the directory chosen by the latest init call applies to every later write; it
     * stays null until init runs, and writeLog uses that as its not-initialized check.
     */
    private static String logDir = null;
    private boolean enabled;

    private LogHelper() {
    }

    public static LogHelper getInstance() {
        if (instance == null) {
            instance = new LogHelper();
        }
        return instance;
    }

    /**
     * 初始化日志存储操作
     *
     */
    public boolean init(Context context, boolean enabled, String packageName) {
        this.context = context;
        this.enabled = enabled;

        // A non-empty package name adds a subfolder, so package "app" gives <external
        // storage>/app/cclivelog; otherwise logs go to <external storage>/cclivelog.
        if (packageName != null && !TextUtils.isEmpty(packageName)) {
            logDir = Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + File.separator + packageName
                    + File.separator + "cclivelog";
        } else {
            logDir = Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + File.separator + "cclivelog";
        }
        File dirFile = new File(logDir);
        // Returns false only when the folder was missing and could not be created; an existing
        // folder counts as success, and the fields above are set in both cases.
        if (!dirFile.exists()) {
            Log.i("LogHelper","初始化日志存储目录");
            if (dirFile.mkdirs()) {
                return true;
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * 写入日志
     */
    public synchronized void writeLog(String content) {
        // Checks run in order: when logging is disabled it returns silently, then a missing
        // context or a missing directory each log an error and drop the content.
        if (!enabled) return;
        if (context == null) {
            Log.e("LogHelper","LogHelper context == null, 无法继续生成日志");
            return;
        }
        if (logDir == null) {
            Log.e("LogHelper","LogHelper未执行过初始化操作init()，请在Application类做初始化操作");
            return;
        }
        // Each call starts a new thread with its own writer; the field only keeps a reference to
        // the latest one.
        writerThread = new LogWriterThread(logDir, content);
        writerThread.start();
    }

    /**
     * 获取当前时间，作为文件名使用
     */
    private static String getFileName() {
        // A date-only stamp makes every write on the same calendar day append to the same file.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        return format.format(new Date(System.currentTimeMillis()));
    }

    /**
     * 获取当前时间略去日期
     */
    private static String getCurrentTime() {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss", Locale.CHINA);
        return format.format(new Date(System.currentTimeMillis()));
    }

    /**
     * 异步写入日志的线程
     */
    private class LogWriterThread extends Thread {

        private String content = null;
        private BufferedWriter writer = null;
        private File logFile = null;

        private LogWriterThread(String logDirPath, String content) {
            try {
                // The file is opened here, on the calling thread; if opening fails, writer and
                // content stay null and run writes nothing.
                logFile = new File(logDirPath, "cclive-" + getFileName() + ".log");
                writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(logFile, true)));
                this.content = content;
            } catch (FileNotFoundException e) {
                Log.e("LogHelper", e.getLocalizedMessage());
            }
        }

        @Override
        public void run() {
            try {
                // Null or empty content is skipped, but the finally block still closes the writer.
                if(writer != null && content != null && !TextUtils.isEmpty(content)) {
                    // Each line looks like [HH:mm:ss]： content plus a newline; the time is read
                    // when the thread runs, not when writeLog was called.
                    writer.write("[" + getCurrentTime() + "]： " + content + "\n");
                }
            } catch (IOException e) {
                Log.e("LogHelper", e.getLocalizedMessage());
            } finally {
                if (writer != null) {
                    try {
                        // Closing flushes the buffered text, so the line only reaches the file at
                        // this point.
                        writer.close();
                        writer = null;
                    } catch (IOException e) {
                        Log.e("LogHelper", e.getLocalizedMessage());
                    }
                }
            }
        }

    }

}
