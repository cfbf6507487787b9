// Stand-in for the Tencent X5 WebResourceError (not the real library): code and text of a load error.
package com.tencent.smtt.export.external.interfaces;

public interface WebResourceError {

    int getErrorCode();

    CharSequence getDescription();
}
