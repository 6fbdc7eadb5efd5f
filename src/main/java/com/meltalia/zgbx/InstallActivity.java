/*
 * Passes its own intent's data URI and MIME type to a new ACTION_VIEW intent, so the installer
 * opens the downloaded APK, and finishes at once.
 */
package com.meltalia.zgbx;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 从通知栏打开：把下载的母盒交给安装程序，然后关闭。
 */
public class InstallActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(getIntent().getData(), getIntent().getType());
        startActivity(intent);
        finish();
    }
}
