// Stand-in for the Tencent X5 WebResourceRequest (not the real library): the request that failed.
package com.tencent.smtt.export.external.interfaces;

public interface WebResourceRequest {
}
