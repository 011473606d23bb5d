/*
 * A themed confirmation dialog whose layout supplies an OK and a Cancel button, and both buttons
 * route to one click handler on the dialog itself. OK reports BUTTON_POSITIVE to the listener set
 * through setClickListener and leaves the dialog open, while Cancel only dismisses.
 */
package com.dorrevik.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.dorrevik.util.ResourceIds;

public class ConfirmDialog2 extends Dialog implements android.view.View.OnClickListener {
  
  private Button okButton;
  private Button cancelButton;
  private Context context;
  private LayoutInflater inflater;
  private View view;
  private DialogInterface.OnClickListener clickListener;

  public ConfirmDialog2(Context context, int theme) {
    super(context, theme);
    this.context = context;
    inflater = LayoutInflater.from(this.context);
    view = inflater.inflate(ResourceIds.Layout.confirmDialog2, null);
    setContentView(view);
    // Both buttons are looked up in the inflated view, so the layout must contain both ids or the
    // listener calls fail.
    okButton = (Button)view.findViewById(ResourceIds.Id.confirmOk);
    okButton.setOnClickListener(this);
    cancelButton = (Button)view.findViewById(ResourceIds.Id.confirmCancel);
    cancelButton.setOnClickListener(this);
  }

  /**
   * Branches on the clicked view's id. With no listener set, OK does nothing, and Cancel never
   * reaches the listener.
   */
  public void onClick(View v) {
    if(v.getId() == ResourceIds.Id.confirmOk) {
      if(clickListener != null) {
        clickListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
      }
    } else if(v.getId() == ResourceIds.Id.confirmCancel) {
      dismiss();
    }
  }

  public final void setClickListener(DialogInterface.OnClickListener clickListener) {
    this.clickListener = clickListener;
  }
}
