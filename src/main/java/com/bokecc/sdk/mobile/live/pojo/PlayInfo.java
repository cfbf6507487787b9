package com.bokecc.sdk.mobile.live.pojo;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayInfo {

  private int status;
  private String liveId;
  private String stream;
  private List<String> hosts;
  private List<String> audioStreams;
  /**
   * Used instead of hosts whenever https is requested and this list is not empty.
   */
  private List<String> secureHosts;
  private String playUrl;
  /**
   * qualities serves single-quality urls; multiQualities is used only when multi-quality is
   * requested and the list is not empty.
   */
  private List<QualityInfo> qualities;
  private List<QualityInfo> multiQualities;

  /**
   * The lists are created once here and reused; init and the setters clear or append to them
   * rather than replacing them, so lists returned by the getters reflect later changes.
   */
  public PlayInfo() {
    hosts = new ArrayList<String>();
    audioStreams = new ArrayList<String>();
    secureHosts = new ArrayList<String>();
    qualities = new ArrayList<QualityInfo>();
    multiQualities = new ArrayList<QualityInfo>();
  }

  /**
   * Clearing first lets init run again on the same object; without it a second call would append
   * to the previous hosts and qualities. status, stream, host, secureHosts and quality are
   * required keys.
   */
  public void init(JSONObject jsonObject) throws JSONException {
    hosts.clear();
    audioStreams.clear();
    secureHosts.clear();
    qualities.clear();
    multiQualities.clear();
    status = jsonObject.getInt("status");
    // liveId is not reset, so it keeps its old value when the key is missing.
    if (jsonObject.has("liveId")) {
      liveId = jsonObject.getString("liveId");
    }
    stream = jsonObject.getString("stream");
    setHost(jsonObject.getJSONArray("host"));
    // audioStreams is cleared above. If the key is absent, the list stays empty.
    if (jsonObject.has("audioStream")) {
      setAudioStream(jsonObject.getJSONArray("audioStream"));
    }
    setSecureHost(jsonObject.getJSONArray("secureHosts"));
    setQuality(jsonObject.getJSONArray("quality"));
    // Without multiQuality the list stays empty, and the url builders fall back to the
    // single-quality list.
    if (jsonObject.has("multiQuality")) {
      setMultiQuality(jsonObject.getJSONArray("multiQuality"));
    }
  }

  public int getStatus() {
    return status;
  }

  public void setStatus(int status) {
    this.status = status;
  }

  public String getLiveId() {
    return liveId;
  }

  public void setLiveId(String liveId) {
    this.liveId = liveId;
  }

  public String getStream() {
    return stream;
  }

  public void setStream(String stream) {
    this.stream = stream;
  }

  /**
   * Returns the list field itself; an https request with no secure hosts gets the plain list.
   */
  public List<String> getHost(boolean isHttps) {
    if (isHttps && secureHosts.size() > 0) {
      return secureHosts;
    } else {
      return hosts;
    }
  }

  /**
   * Appends without clearing, so a call outside init adds to the hosts already held, as
   * setSecureHost, setQuality and setMultiQuality also do; setAudioStream clears first.
   */
  public void setHost(JSONArray jsonArray) throws JSONException {
    for (int i = 0; i < jsonArray.length(); i++) {
      String host = jsonArray.getString(i);
      hosts.add(host);
    }
  }

  public void setAudioStream(JSONArray jsonArray) throws JSONException {
    audioStreams.clear();
    for (int i = 0; i < jsonArray.length(); i++) {
      String host = jsonArray.getString(i);
      audioStreams.add(host);
    }
  }

  public void setSecureHost(JSONArray jsonArray) throws JSONException {
    for (int i = 0; i < jsonArray.length(); i++) {
      String secureHost = jsonArray.getString(i);
      secureHosts.add(secureHost);
    }
  }

  public List<QualityInfo> getQuality() {
    return qualities;
  }

  public void setQuality(JSONArray jsonArray) throws JSONException {
    for (int i = 0; i < jsonArray.length(); i++) {
      JSONObject jsonObject = jsonArray.getJSONObject(i);
      QualityInfo qualityInfo = new QualityInfo(jsonObject);
      qualities.add(qualityInfo);
    }
  }

  public List<QualityInfo> getMultiQuality() {
    return multiQualities;
  }

  public void setMultiQuality(JSONArray jsonArray) throws JSONException {
    for (int i = 0; i < jsonArray.length(); i++) {
      JSONObject jsonObject = jsonArray.getJSONObject(i);
      QualityInfo qualityInfo = new QualityInfo(jsonObject);
      multiQualities.add(qualityInfo);
    }
  }

  /**
   * An index outside 0..size-1 becomes 0, so index 5 with 2 streams reads stream 0; with no audio
   * streams at all, get(0) throws IndexOutOfBoundsException.
   */
  public String getAudioPlayUrl(int hostIndex) {
    if (hostIndex >= audioStreams.size() || hostIndex < 0) {
      hostIndex = 0;
    }
    return audioStreams.get(hostIndex);
  }

  /**
   * 获取播放地址
   *
   * @param isMultiQuality 是否多码率
   * @param isHttps 是否httpS
   * @param hostIndex host索引
   * @param qualityIndex qu码率索引
   * @return 播放地址
   */
  public String getPlayUrl(
      boolean isMultiQuality, boolean isHttps, int hostIndex, int qualityIndex) {
    // Https is chosen only when it is requested and secure hosts exist; otherwise plain hosts are
    // used, and the result is null when neither list has entries.
    if (isHttps && secureHosts.size() > 0) {
      return buildHttpsUrl(isMultiQuality, hostIndex, qualityIndex);
    } else if (hosts.size() > 0) {
      return buildHttpUrl(isMultiQuality, hostIndex, qualityIndex);
    } else {
      return null;
    }
  }

  private String buildHttpUrl(boolean isMultiQuality, int hostIndex, int qualityIndex) {
    // An out-of-range host index falls back to the first host, so index 3 with two hosts uses
    // hosts.get(0).
    if (hostIndex >= hosts.size() || hostIndex < 0) {
      hostIndex = 0;
    }
    // The loop keeps overwriting, so the last host whose name contains "ali1" wins; the value
    // stays empty when none match.
    String aliHost = "";
    for (int i = 0; i < hosts.size(); i++) {
      if (hosts.get(i) != null && hosts.get(i).contains("ali1")) {
        aliHost = hosts.get(i);
      }
    }
    // Multi-quality applies only when it is requested and multiQualities is not empty; otherwise
    // the single-quality list is used even when isMultiQuality is true.
    if (isMultiQuality && getMultiQuality().size() > 0) {
      if (qualityIndex >= getMultiQuality().size() || qualityIndex < 0) {
        qualityIndex = 0;
      }
      // A chosen host that already contains "ali1" is used as is; otherwise an entry with a
      // non-empty suffix is moved to the "ali1" host when one exists, and an empty suffix keeps
      // the chosen host.
      if (hosts.get(hostIndex) != null && hosts.get(hostIndex).contains("ali1")) {
        playUrl =
            String.format(
                "http://%s/%s/%s%s.flv",
                hosts.get(hostIndex),
                getMultiQuality().get(qualityIndex).getApp(),
                stream,
                getMultiQuality().get(qualityIndex).getSuffix());
      } else {
        if (!TextUtils.isEmpty(getMultiQuality().get(qualityIndex).getSuffix())
            && !TextUtils.isEmpty(aliHost)) {
          playUrl =
              String.format(
                  "http://%s/%s/%s%s.flv",
                  aliHost,
                  getMultiQuality().get(qualityIndex).getApp(),
                  stream,
                  getMultiQuality().get(qualityIndex).getSuffix());
        } else {
          playUrl =
              String.format(
                  "http://%s/%s/%s%s.flv",
                  hosts.get(hostIndex),
                  getMultiQuality().get(qualityIndex).getApp(),
                  stream,
                  getMultiQuality().get(qualityIndex).getSuffix());
        }
      }
    } else {
      // Index 0 is read even after clamping, so an empty qualities list makes get throw
      // IndexOutOfBoundsException.
      if (qualityIndex >= qualities.size() || qualityIndex < 0) {
        qualityIndex = 0;
      }
      playUrl =
          String.format(
              "http://%s/%s/%s%s.flv",
              hosts.get(hostIndex),
              qualities.get(qualityIndex).getApp(),
              stream,
              qualities.get(qualityIndex).getSuffix());
    }
    return playUrl;
  }

  /**
   * Follows buildHttpUrl step for step, but reads secureHosts and formats https urls.
   */
  private String buildHttpsUrl(boolean isMultiQuality, int hostIndex, int qualityIndex) {
    if (hostIndex >= secureHosts.size() || hostIndex < 0) {
      hostIndex = 0;
    }
    String aliHost = "";
    // The same last-match rule picks the secure host containing "ali1".
    for (int i = 0; i < secureHosts.size(); i++) {
      if (secureHosts.get(i) != null && secureHosts.get(i).contains("ali1")) {
        aliHost = secureHosts.get(i);
      }
    }
    if (isMultiQuality && getMultiQuality().size() > 0) {
      if (qualityIndex >= getMultiQuality().size() || qualityIndex < 0) {
        qualityIndex = 0;
      }
      if (secureHosts.get(hostIndex) != null && secureHosts.get(hostIndex).contains("ali1")) {
        playUrl =
            String.format(
                "https://%s/%s/%s%s.flv",
                secureHosts.get(hostIndex),
                getMultiQuality().get(qualityIndex).getApp(),
                stream,
                getMultiQuality().get(qualityIndex).getSuffix());
      } else {
        if (!TextUtils.isEmpty(getMultiQuality().get(qualityIndex).getSuffix())
            && !TextUtils.isEmpty(aliHost)) {
          playUrl =
              String.format(
                  "https://%s/%s/%s%s.flv",
                  aliHost,
                  getMultiQuality().get(qualityIndex).getApp(),
                  stream,
                  getMultiQuality().get(qualityIndex).getSuffix());
        } else {
          playUrl =
              String.format(
                  "https://%s/%s/%s%s.flv",
                  secureHosts.get(hostIndex),
                  getMultiQuality().get(qualityIndex).getApp(),
                  stream,
                  getMultiQuality().get(qualityIndex).getSuffix());
        }
      }
    } else {
      if (qualityIndex >= qualities.size() || qualityIndex < 0) {
        qualityIndex = 0;
      }
      playUrl =
          String.format(
              "https://%s/%s/%s%s.flv",
              secureHosts.get(hostIndex),
              qualities.get(qualityIndex).getApp(),
              stream,
              qualities.get(qualityIndex).getSuffix());
    }
    return playUrl;
  }
}
