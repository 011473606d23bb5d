package com.dorrevik.fragment;

import android.os.AsyncTask;
import android.os.Message;

import com.dorrevik.data.SdkUrlBuilder;
import com.dorrevik.data.to.InitInfoTO;
import com.dorrevik.download.FileDownloader;

/**
 * Downloads the dynamic library off the UI thread, then either continues init or reports failure
 * through the fragment's handler.
 */
final class InitFragment$11 extends AsyncTask<Object, Object, Boolean> {
    final InitFragment this$0;
    final InitInfoTO val$initInfo;

    InitFragment$11(InitFragment this$0, InitInfoTO val$initInfo) {
        this.this$0 = this$0;
        this.val$initInfo = val$initInfo;
    }

    @Override
    protected Boolean doInBackground(Object... params) {
        // The library is written into the app's private files directory under a fixed name, so
        // each run overwrites the previous copy.
        String destination = this.this$0.context.getFilesDir() + "/" + "libdcn_dynamic.so";
        new FileDownloader().download(val$initInfo.getDynamicLibUrl(), destination);
        return this.this$0.isLibraryValid(destination);
    }

    @Override
    protected void onPostExecute(Boolean success) {
        // A null result counts as failure, so unboxing cannot throw here.
        boolean flag = success == null ? false : success;
        if (flag) {
            // URL building is initialized only after the library has been checked, before init
            // continues.
            SdkUrlBuilder.initialize(this.this$0.context);
            this.this$0.continueInit(val$initInfo);
        } else {
            // Failure is reported as message 100028 to the fragment's handler instead of
            // continuing init.
            Message.obtain(this.this$0.handler, 100028)
                    .sendToTarget();
        }

        super.onPostExecute(success);
    }
}
