package com.dorrevik.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.dorrevik.util.ResourceIds;

public class RestartGameDialog extends Dialog implements android.view.View.OnClickListener {
  private Button restartButton;
  private Context context;
  private LayoutInflater inflater;
  private View view;

  public RestartGameDialog(Context context, int theme) {
    super(context, theme);
    this.context = context;
    inflater = LayoutInflater.from(this.context);
    view = inflater.inflate(ResourceIds.Layout.restartGameDialog, null);
    setContentView(view);
    restartButton = (Button)view.findViewById(ResourceIds.Id.restartButton);
    restartButton.setOnClickListener(this);
    // Static handle to the latest instance, so other code can find it through getCurrentDialog. A
    // newer instance overwrites it, and dismissing the instance it holds clears it.
    currentDialog = this;

    setOnDismissListener(new DialogInterface.OnDismissListener() {
      public final void onDismiss(DialogInterface dialog) {
        if (currentDialog == dialog) {
          currentDialog = null;
        }
      }
    });
  }

  public void onClick(View v) {
    // broadcast a request to restart the game
    if(v.getId() == ResourceIds.Id.restartButton) {
      Intent intent = new Intent();
      intent.setAction("com.dorrevik.ACTION_RESTART_GAME");
      context.sendBroadcast(intent);
      // The handle is cleared on tap, but the dialog itself stays shown.
      currentDialog = null;
    }
  }

  public static Dialog getCurrentDialog() {
    return currentDialog;
  }

  /**
   * Holds the dialog, and through it the context, until dismiss or restart clears it.
   */
  private static Dialog currentDialog = null;
}
