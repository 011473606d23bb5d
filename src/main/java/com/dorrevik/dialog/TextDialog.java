/*
 * Shows a small dialog with one message, sized to its content. An empty message falls back to a
 * default string resource.
 */
package com.dorrevik.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.TextView;

import com.dorrevik.util.ResourceIds;

public class TextDialog extends Dialog {
	
	private Context context;
	
	private TextView messageView;
	
	public TextDialog(Context context) {
		super(context, ResourceIds.Style.textDialog);
		this.context = context;
		// Taps outside the dialog do not close it, while the back key still cancels it.
		this.setCanceledOnTouchOutside(false);
		this.setCancelable(true);
		setContentView(ResourceIds.Layout.textDialog);
		messageView = (TextView) findViewById(ResourceIds.Id.textDialogMessage);
        // Wrap-content width and height size the window to the message instead of the theme's
        // default size.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);
	}

	public void setMessage(String message) {
		// Null and empty both count as empty here, so passing "" shows the default text.
		if(TextUtils.isEmpty(message)) {
			messageView.setText(context.getString(ResourceIds.StringRes.textDialogDefaultMessage));
		} else {
			messageView.setText(message);
		}
	}
	
	/**
	 * The width is in pixels or a LayoutParams constant, and the height stays sized to the
	 * content.
	 */
	private void setWidth(int width) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = width;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);
	}
	
}
