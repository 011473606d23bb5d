package com.dorrevik.dialog;

import android.app.Dialog;
import android.content.Context;

import com.dorrevik.util.ResourceIds;

/**
 * A dialog in the SDK's dialog style; its content is set by whoever shows it.
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        super(context, ResourceIds.Style.commonDialog);
    }
}
