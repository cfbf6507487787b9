/*
 * Fetches a URL made from a base address plus the encoded query map on the calling thread, and
 * hands the response body, or the lack of one, to a two-method callback.
 */
package com.bokecc.sdk.mobile.live.replay.data;

import com.bokecc.sdk.mobile.live.DWHttpRequest;
import com.bokecc.sdk.mobile.util.HttpUtil;

import java.util.Map;

abstract class HttpRequestHelper {

    interface RequestCallback{
        void onSuccess(String response);

        void onFailure();
    }

    void requestWithCallback(RequestCallback callback, String baseUrl, Map<String, String> queryParams) {
        // The 3000 is passed straight to DWHttpRequest.retrieve, and only a null result counts as
        // failure; any non-null body, even an error page, goes to onSuccess.
        String response = DWHttpRequest.retrieve(baseUrl + "?"
                + HttpUtil.createQueryString(queryParams), 3000);
        if ( response == null ) {
            callback.onFailure();
        } else {
            callback.onSuccess(response);
        }
    }
}
