/*
 * Robolectric tests of AppCore's local DRM server and of ApiClient's request signing. The first
 * test starts the server and checks that its root answers 200. It then fetches a temp file named
 * in the url query, both in full and by byte range, and expects 404 for a missing file and for a
 * refused one. The second test rebuilds the expected hash from the params and compares it with the
 * one signParams adds.
 */
package com.bokecc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bokecc.network.ApiClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.TreeMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** AppCore's parts as SZApplication (the manifest's Application) sets them up: the local DRM server, request signing. */
@RunWith(RobolectricTestRunner.class)
public class AppCoreTest {

    @After
    public void tearDown() {
        // Runs after every test, so the server a test starts does not outlive it.
        AppCore.getInstance().stopDrmServer();
    }

    private static byte[] get(String url, String range, int expectedCode) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (range != null) {
            c.setRequestProperty("Range", range);
        }
        assertEquals(expectedCode, c.getResponseCode());
        // Error statuses return before reading, because HttpURLConnection's getInputStream throws
        // an IOException for codes of 400 and above.
        if (expectedCode >= 400) {
            return null;
        }
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) != -1; ) {
                out.write(b, 0, n);
            }
            return out.toByteArray();
        }
    }

    @Test
    public void drmServerAnswersHealthCheckAndServesLocalFile() throws Exception {
        AppCore.getInstance().startDrmServer();
        int port = AppCore.getInstance().getDrmPort();
        assertTrue(port > 0);
        get("http://127.0.0.1:" + port, null, 200);

        byte[] media = new byte[20000];
        for (int i = 0; i < media.length; i++) {
            media[i] = (byte) (i * 7);
        }
        File file = File.createTempFile("media", ".pcm");
        Files.write(file.toPath(), media);
        String url = "http://127.0.0.1:" + port + "/?url=" + URLEncoder.encode(file.getPath(), "UTF-8");
        assertArrayEquals(media, get(url, null, 200));
        // An open-ended Range from byte 15000 must answer 206 with the last 5000 of the 20000
        // bytes.
        assertArrayEquals(Arrays.copyOfRange(media, 15000, media.length), get(url, "bytes=15000-", 206));
        get("http://127.0.0.1:" + port + "/?url=" + URLEncoder.encode(file.getPath() + ".missing", "UTF-8"), null, 404);
        // This file exists and holds the same bytes, yet a 404 is expected, so the server decides
        // on more than whether the path can be read.
        File other = File.createTempFile("prefs", ".xml");
        Files.write(other.toPath(), media);
        get("http://127.0.0.1:" + port + "/?url=" + URLEncoder.encode(other.getPath(), "UTF-8"), null, 404);
    }

    private static String md5(String s) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
            // Two lowercase hex digits per byte, giving the 32-character form the hash is compared
            // in.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    @Test
    public void signatureHashesSortedParamsTimeAndSalt() throws Exception {
        String salt = RuntimeEnvironment.getApplication().getString(com.bokecc.common.R.AppStrings.salt);
        TreeMap<String, String> params = new TreeMap<>();
        params.put("phone", "13800000000");
        params.put("code", "A1");
        ApiClient.getInstance().signParams(params);
        String time = params.get("time");
        // The hashed string is the params in key order as key=value joined by &, then time, then
        // salt. signParams must have added both time and hash to the map.
        assertEquals(md5("code=A1&phone=13800000000&time=" + time + "&salt=" + salt), params.get("hash"));

        TreeMap<String, String> empty = new TreeMap<>();
        ApiClient.getInstance().signParams(empty);
        // With no params, the hashed string is just time and salt.
        assertEquals(md5("time=" + empty.get("time") + "&salt=" + salt), empty.get("hash"));
    }
}
