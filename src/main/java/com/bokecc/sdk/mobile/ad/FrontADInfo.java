/*
 * Parses a front-ad response: a "response" object with required result, time, canclick and canskip
 * values, an optional adid and skiptime, and an "ad" array. Each element of that array is read as
 * a string and parsed again into an AdBean. A HuodeException is thrown for null input or a result
 * other than 1, and a JSONException for malformed JSON or a missing required key. The video flag
 * comes from the first material url, and each AdBean builds its click-stats url from the outer
 * adId.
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

public class FrontADInfo {

    /**
     * Equals 1 after construction, because any other value throws.
     */
    private int result;

    /**
     * Stays 0 when "adid" is absent, and that 0 then goes into every click-stats url.
     */
    private int adId;

    private int time;

    private int canClick;

    private int canSkip;

    /**
     * optInt yields 0 when "skiptime" is missing or not numeric.
     */
    private int skipTime = 0;

    private List<AdBean> ad = new ArrayList<AdBean>();

    /**
     * Stays false when the "ad" array is empty.
     */
    private boolean video;

    public FrontADInfo (String jsonStr) throws HuodeException, JSONException {
        if (jsonStr == null) {
            throw new HuodeException(ErrorCode.AD_FRONT_JSON_IS_NULL, "frontADInfo jsonStr is null", "\u7f03\u6220\u7cb6\u7487\u950b\u7730\u6fb6\u8fab\u89e6");
        }
        JSONObject response = new JSONObject(jsonStr);
        JSONObject adJson = response.getJSONObject("response");
        result = adJson.getInt("result");
        if (result != 1) {
            // Reading "err" for the message means that, if the key is missing, a JSONException
            // escapes instead of this HuodeException.
            throw new HuodeException(ErrorCode.AD_FRONT_JSON_IS_ERROR, "frontADInfo result is "+ result, adJson.getInt("err") + "");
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
     * Returns the live list, so callers' changes alter this object.
     */
    public List<AdBean> getAd() {
        return ad;
    }

    public void setAd(List<AdBean> ad) {
        this.ad = ad;
    }

    /**
     * An inner, non-static class, so buildClickUrl reads the enclosing ad's adId.
     */
    public class AdBean {

        private String clickStatsUrl = AppCore.resolveUrl("https://ads.example/servlet/mobile/clickstats?");

        private String material;

        private String clickUrl;

        private int materialId;

        public AdBean (String jsonStr) throws JSONException {
            JSONObject adJson = new JSONObject(jsonStr);
            material = HttpUtil.getHttpsUrl(adJson.getString("material"));
            clickUrl = adJson.getString("clickurl");
            // "materialid" is optional and stays 0 when absent; "material" and "clickurl" are
            // required.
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
         * Returns the click-stats url that wraps the raw click target, not the target itself.
         */
        public String getClickurl() {
            return buildClickUrl();
        }

        private String buildClickUrl () {
            // A null or empty target yields "" instead of a stats link.
            if (TextUtils.isEmpty(clickUrl)) {
                return "";
            }
            Map<String, String> params = new HashMap<String, String>();
            params.put("adid", adId + "");
            params.put("clickurl", clickUrl);
            params.put("materialid", materialId + "");
            // For adid 7, materialid 0 and target t, three pairs are appended to the stats base
            // url; HashMap fixes no order for them.
            return clickStatsUrl + HttpUtil.createQueryString(params);
        }

        public void setClickurl(String clickurl) {
            this.clickUrl = clickurl;
        }
    }
}
