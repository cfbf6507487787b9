/*
 * Writes the body headers of each outgoing response from its entity. It clears any earlier
 * Content-Length and Transfer-Encoding first, then sets exactly one of them, so StreamEntity's -1
 * length for an unknown size becomes chunked transfer.
 */
package com.bokecc.sdk.mobile.drm;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;

/**
 * 按响应实体写内容头：长度已知写 Content-Length，未知则分块传输；处理器预先写的同名头被替换
 */
public class DRMResponseContent implements HttpResponseInterceptor {

    @Override
    public void process(HttpResponse response, HttpContext context) {
        HttpEntity entity = response.getEntity();
        response.removeHeaders(HTTP.CONTENT_LEN);
        response.removeHeaders(HTTP.TRANSFER_ENCODING);
        // No entity, as with the handler's 502 or 404, still gets an explicit length of 0.
        if (entity == null) {
            response.setHeader(HTTP.CONTENT_LEN, "0");
            return;
        }
        if (entity.getContentLength() >= 0) {
            response.setHeader(HTTP.CONTENT_LEN, String.valueOf(entity.getContentLength()));
        } else {
            response.setHeader(HTTP.TRANSFER_ENCODING, HTTP.CHUNK_CODING);
        }
        // A Content-Type set earlier is kept, and the entity's type is added only when none is
        // present.
        if (entity.getContentType() != null && !response.containsHeader(HTTP.CONTENT_TYPE)) {
            response.addHeader(entity.getContentType());
        }
    }
}
