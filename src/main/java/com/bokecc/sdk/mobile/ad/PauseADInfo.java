/*
 * Parses a pause-ad response in the same shape as the front ad: a "response" object with result,
 * time, canclick and canskip, an optional adid and skiptime, and an "ad" array of JSON-encoded
 * entries. A null input or a result other than 1 throws HuodeException with the pause error codes.
 * A missing required key or bad JSON throws JSONException. Each AdBean turns its click target into
 * a stats url that also carries the outer adId.
 */
package com.bokecc.sdk.mobile.ad;

import android.text.TextUtils;

import com.bokecc.AppCore;
import com.bokecc.sdk.mobile.exception.ErrorCode;
import com.bokecc.sdk.mobile.exception.HuodeException;
import com.bokecc.sdk.mobile.util.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PauseADInfo {

    /**
     * Equals 1 once constructed, since the constructor throws for any other value.
     */
    private int result;

    /**
     * Remains 0 when the response has no "adid"; the click-stats urls then carry adid=0.
     */
    private int adId;

    private int time;

    private int canClick;

    private int canSkip;

    /**
     * optInt gives 0 both when "skiptime" is missing and when it cannot be read as a number.
     */
    private int skipTime = 0;

    private List<AdBean> ad = new ArrayList<AdBean>();

    /**
     * Left false if the ad array is empty.
     */
    private boolean video;

    public PauseADInfo(String jsonStr) throws HuodeException, JSONException {
        if (jsonStr == null) {
            throw new HuodeException(ErrorCode.AD_PAUSE_JSON_IS_NULL, "pauseADInfo jsonStr is null", "\u7f03\u6220\u7cb6\u7487\u950b\u7730\u6fb6\u8fab\u89e6");
        }
        JSONObject response = new JSONObject(jsonStr);
        JSONObject adJson = response.getJSONObject("response");
        result = adJson.getInt("result");
        if (result != 1) {
            // If "err" is missing too, getInt throws a JSONException, which replaces this
            // HuodeException.
            throw new HuodeException(ErrorCode.AD_PAUSE_JSON_IS_ERROR, "pauseADInfo result is "+ result, adJson.getInt("err") + "");
        }

        if (adJson.has("adid")) {
            adId = adJson.getInt("adid");
        }
        time = adJson.getInt("time");
        canClick = adJson.getInt("canclick");
        canSkip = adJson.getInt("canskip");
        skipTime = adJson.optInt("skiptime");

        JSONArray adArray = adJson.getJSONArray("ad");
        for (int i=0;i<adArray.length();i++) {
            // Each element is fetched as a string and parsed a second time by AdBean, so a bad
            // entry aborts the whole parse.
            ad.add(new AdBean(adArray.getString(i)));
        }
        if (ad.size() > 0) {
            if (ad.get(0).getMaterial().endsWith("mp4")) {
                video = true;
            } else {
                video = false;
            }
        }
    }

    public boolean isVideo() {
        return video;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getCanclick() {
        return canClick;
    }

    public void setCanclick(int canclick) {
        this.canClick = canclick;
    }

    public int getCanskip() {
        return canSkip;
    }

    public void setCanskip(int canskip) {
        this.canSkip = canskip;
    }

    public int getSkipTime() {
        return skipTime;
    }

    public void setSkipTime(int skipTime) {
        this.skipTime = skipTime;
    }

    /**
     * Hands out the internal list itself, not a copy.
     */
    public List<AdBean> getAd() {
        return ad;
    }

    public void setAd(List<AdBean> ad) {
        this.ad = ad;
    }

    /**
     * Non-static inner class, so each bean can read the enclosing adId when building its url.
     */
    public class AdBean {

        private String clickStatsUrl = AppCore.resolveUrl("https://ads.example/servlet/mobile/clickstats?");

        private String material;

        private String clickUrl;

        private int materialId;

        public AdBean (String jsonStr) throws JSONException {
            JSONObject adJson = new JSONObject(jsonStr);
            // Stored after passing through HttpUtil.getHttpsUrl, so isVideo tests the converted
            // url.
            material = HttpUtil.getHttpsUrl(adJson.getString("material"));
            clickUrl = adJson.getString("clickurl");
            if (adJson.has("materialid")) {
                materialId = adJson.getInt("materialid");
            }
        }

        public String getMaterial() {
            return material;
        }

        public void setMaterial(String material) {
            this.material = material;
        }

        /**
         * Builds a fresh stats url on every call instead of returning the stored clickurl.
         */
        public String getClickurl() {
            return buildClickUrl();
        }

        private String buildClickUrl () {
            // No stats link is made for a null or empty target; callers get "".
            if (TextUtils.isEmpty(clickUrl)) {
                return "";
            }
            Map<String, String> params = new HashMap<String, String>();
            params.put("adid", adId + "");
            params.put("clickurl", clickUrl);
            params.put("materialid", materialId + "");
            // For example, adid 3, materialid 12 and target t become three encoded pairs after the
            // stats base url, in HashMap order.
            return clickStatsUrl + HttpUtil.createQueryString(params);
        }

        public void setClickurl(String clickurl) {
            this.clickUrl = clickurl;
        }
    }
}
