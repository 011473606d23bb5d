/*
 * Shows a confirmation dialog with a positive and a negative button, and hands each button's click
 * to an optional DialogInterface listener supplied by the caller. The window size comes from
 * dimension resources. onCreate finds and wires the buttons, and onClick routes each click by view
 * id to whichever listener is stored at that moment.
 */
package com.dorrevik.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.dorrevik.util.ResourceIds;

public final class ConfirmDialog extends Dialog implements View.OnClickListener {
    
    /**
     * Applies the shared common dialog style. The themed constructor is private, so every instance
     * uses this style.
     */
    public ConfirmDialog(Context context) {
        this(context, ResourceIds.Style.commonDialog);
    }
    
    private ConfirmDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.Layout.confirmDialog);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // getDimension returns pixels for the current display as a float, and the cast drops the
        // fraction, so 300.75 becomes 300.
        lp.width = (int) context.getResources().getDimension(ResourceIds.Dimen.confirmDialogWidth);
        lp.height = (int) context.getResources().getDimension(ResourceIds.Dimen.confirmDialogHeight);
        getWindow().setAttributes(lp);
        positiveButton = (Button) findViewById(ResourceIds.Id.confirmPositive);
        positiveButton.setOnClickListener(this);
        negativeButton = (Button) findViewById(ResourceIds.Id.confirmNegative);
        negativeButton.setOnClickListener(this);
    }

    public void setPositiveListener(DialogInterface.OnClickListener positiveListener) {
        this.positiveListener = positiveListener;
    }

    public void setNegativeListener(DialogInterface.OnClickListener negativeListener) {
        this.negativeListener = negativeListener;
    }

    @Override
    public void onClick(View v) {
        // The listener fields are read at click time, so they may be set before or after show.
        // With no listener set, a click does nothing. This class never dismisses the dialog, so a
        // listener must call dismiss if the dialog should close.
        int id = v.getId();
        if(id == ResourceIds.Id.confirmPositive) {
            if(positiveListener != null) {
                positiveListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
            }
        } else if(id == ResourceIds.Id.confirmNegative) {
            if(negativeListener != null) {
                negativeListener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
            }
        }
        
    }
    
    private android.content.DialogInterface.OnClickListener positiveListener;
    private android.content.DialogInterface.OnClickListener negativeListener;
    private Context context;
    private Button positiveButton;
    private Button negativeButton;
}
