/*
 * Builds a report URL for one answered question and passes it to HttpUtil.sendAnalyse.
 */
package com.bokecc.sdk.mobile.play;

import com.bokecc.sdk.mobile.util.HttpUtil;

import java.util.LinkedHashMap;
import java.util.Map;

public class QaStatistics {

    /**
     * 记录答题的信息
     * @param vid            视频id
     * @param qid            问题id
     * @param answer         答案
     * @param status         回答状态
     */
    public static void reportQaResult(String vid, String qid, String answer, String status){
        // Insertion order fixes the order of the parameters. terminal_type is always 10, and time
        // is the current epoch milliseconds written as a decimal string.
        Map<String, String> paramsMap = new LinkedHashMap<String, String>();
        paramsMap.put("vid", vid);
        paramsMap.put("qid", qid);
        paramsMap.put("answer", answer);
        paramsMap.put("status", status);
        paramsMap.put("terminal_type", "10");
        paramsMap.put("time", System.currentTimeMillis() + "");
        
        String url = "https://ikkyu.vendor.example/servlet/report?" + HttpUtil.createQueryString(paramsMap);
        HttpUtil.sendAnalyse(url);
    }
}
