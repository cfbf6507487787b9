// Stand-in for the ZXingLite camera scanner (not the real library): a device, so the run chooses the code in front of the camera (codeInView) and the screen returns its text as "SCAN_RESULT".
package com.king.zxing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CaptureActivity extends Activity {

    /** Text of the code the camera sees; null when none is in view (the scan is then cancelled). */
    public static volatile String codeInView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String text = codeInView;
        if (text == null) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra("SCAN_RESULT", text));
        }
        finish();
    }
}
