/*
 * Serves media bytes to a local player as an Apache HttpCore request handler. The url query
 * parameter selects either a remote http(s) address, opened by open with retries, or a local file
 * ending in .pcm. The start offset of a Range header is honoured by asking the server for it or by
 * skipping bytes. The response carries a StreamEntity that copies the stream only when the server
 * writes the body, and DRMResponseContent turns that entity's length into Content-Length or
 * chunked encoding. closeFlag, set by disconnect from another thread, stops both retries and an
 * ongoing copy, and it stays set until resetCloseFlag is called.
 */
package com.bokecc.sdk.mobile.drm;

import android.net.Uri;
import android.util.Log;

import org.apache.http.Header;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 本地播放服务的请求处理：不带 url 参数的请求是播放器的健康检查；
 * /?url=xxx 把本地 .pcm 文件或远程地址的媒体数据原样转给播放器，支持 Range
 */
public class DRMRequestHandler implements HttpRequestHandler {

    /**
     * volatile because disconnect runs on a different thread from the one reading it in open and
     * writeTo.
     */
    private volatile boolean closeFlag = false;
    /**
     * The default 0 means exactly one attempt, and -1 retries without limit.
     */
    private int retryCount = 0;

    @Override
    public void handle(HttpRequest request, HttpResponse response, HttpContext context) throws IOException {
        String target = Uri.parse(request.getRequestLine().getUri()).getQueryParameter("url");
        // A request with no url is answered with 200 and the body "OK".
        if (target == null || target.isEmpty()) {
            response.setStatusCode(HttpStatus.SC_OK);
            response.setEntity(new StringEntity("OK"));
            return;
        }
        Header rangeHeader = request.getFirstHeader("Range");
        long start = 0;
        if (rangeHeader != null && rangeHeader.getValue().startsWith("bytes=")) {
            // Only the start offset is read: "bytes=500-999" gives 500, the body runs to the end,
            // and "bytes=-500" gives 0.
            String from = rangeHeader.getValue().substring(6).split("-")[0].trim();
            start = from.isEmpty() ? 0 : Long.parseLong(from);
        }
        InputStream in;
        long total;
        // This type is used for local files and for remote responses that have no Content-Type.
        String contentType = "video/mp4";
        if (target.startsWith("http://") || target.startsWith("https://")) {
            HttpURLConnection connection = open(target, start);
            if (connection == null) {
                // 502 when every attempt failed or disconnect was called.
                response.setStatusCode(HttpStatus.SC_BAD_GATEWAY);
                return;
            }
            in = connection.getInputStream();
            // -1 when the server gives no length.
            long length = connection.getContentLength();
            // The server ignored the Range request and sent the whole body, so the offset is
            // skipped here.
            if (start > 0 && connection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                long skipped = 0;
                while (skipped < start) {
                    long n = in.skip(start - skipped);
                    if (n <= 0) {
                        // skip may return 0 before the end, so reading one byte tells a stall from
                        // end of stream.
                        if (in.read() == -1) {
                            break;
                        }
                        n = 1;
                    }
                    skipped += n;
                }
                // The body was shorter than the requested offset.
                if (skipped < start) {
                    in.close();
                    connection.disconnect();
                    response.setStatusCode(HttpStatus.SC_REQUESTED_RANGE_NOT_SATISFIABLE);
                    return;
                }
                if (length >= 0) {
                    length -= start;
                }
            }
            // total is the full resource size. For start 500 it is 2000 both when a 206 sends 1500
            // bytes and when a 200 sends 2000 bytes and 500 are skipped. Otherwise it is -1 when
            // unknown.
            total = length < 0 ? -1 : start + length;
            if (connection.getContentType() != null) {
                contentType = connection.getContentType();
            }
        } else {
            File file = new File(target);
            // 播放器只把 .pcm 离线文件交给本地服务，其他本地文件（如应用私有数据）不提供
            if (!file.isFile() || !file.getName().endsWith(".pcm")) {
                response.setStatusCode(HttpStatus.SC_NOT_FOUND);
                return;
            }
            total = file.length();
            in = new FileInputStream(file);
            // An offset past the end of the file cannot be skipped fully and gets a 416.
            if (start > 0 && in.skip(start) < start) {
                in.close();
                response.setStatusCode(HttpStatus.SC_REQUESTED_RANGE_NOT_SATISFIABLE);
                return;
            }
        }
        if (rangeHeader != null) {
            response.setStatusCode(HttpStatus.SC_PARTIAL_CONTENT);
            response.setHeader("Content-Range", "bytes " + start + "-" + (total < 0 ? "" : String.valueOf(total - 1))
                    + "/" + (total < 0 ? "*" : String.valueOf(total)));
        } else {
            response.setStatusCode(HttpStatus.SC_OK);
        }
        response.setHeader("Accept-Ranges", "bytes");
        // The body length is what remains after start (1500 in the example above), or -1 when
        // unknown.
        response.setEntity(new StreamEntity(in, total < 0 ? -1 : total - start, contentType));
    }

    /**
     * 打开远程地址，失败时按重试次数重试（-1 表示一直重试）
     */
    private HttpURLConnection open(String target, long start) {
        // attempt runs from 0 to retryCount inclusive, so retryCount + 1 tries in all. closeFlag
        // is checked before each one.
        for (int attempt = 0; retryCount == -1 || attempt <= retryCount; attempt++) {
            if (closeFlag) {
                return null;
            }
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                if (start > 0) {
                    connection.setRequestProperty("Range", "bytes=" + start + "-");
                }
                // Only status codes below 300 are accepted. Others are disconnected and tried
                // again, and IOExceptions are logged and tried again.
                if (connection.getResponseCode() < 300) {
                    return connection;
                }
                connection.disconnect();
            } catch (IOException e) {
                Log.e("DRMRequestHandler", "请求失败：" + e.getMessage());
            }
        }
        return null;
    }

    /**
     * 重置断开连接标识
     */
    public void resetCloseFlag() {
        closeFlag = false;
    }

    /**
     * 断开正在传送的数据流
     */
    public void disconnect() {
        closeFlag = true;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    /**
     * A non-static inner class, so writeTo sees the handler's closeFlag.
     */
    private class StreamEntity extends AbstractHttpEntity {
        private final InputStream in;
        private final long length;

        StreamEntity(InputStream in, long length, String contentType) {
            this.in = in;
            this.length = length;
            setContentType(contentType);
        }

        @Override
        public boolean isRepeatable() {
            // The stream can be written only once, since writeTo closes it.
            return false;
        }

        @Override
        public long getContentLength() {
            return length;
        }

        @Override
        public InputStream getContent() {
            return in;
        }

        @Override
        public void writeTo(OutputStream out) throws IOException {
            byte[] buffer = new byte[8192];
            try {
                int read;
                // closeFlag is checked before each 8 KB read, so disconnect ends the body at the
                // next buffer.
                while (!closeFlag && (read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                out.flush();
            } finally {
                // The source stream is closed even when writing to the client fails.
                in.close();
            }
        }

        @Override
        public boolean isStreaming() {
            return true;
        }
    }
}
