// Stand-in for the Tencent X5 ConsoleMessage (not the real library): the text of a page console message.
package com.tencent.smtt.export.external.interfaces;

public interface ConsoleMessage {

    String message();
}
