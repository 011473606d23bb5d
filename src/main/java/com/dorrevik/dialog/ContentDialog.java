/*
 * Builds a dialog from a fixed frame layout, puts a caller's view in its content container and
 * wires a close control to dismiss it. With adaptLandscape set, the panel first gets a fixed width
 * and margins derived from orientation and screen width. Callers go through show, since the
 * constructor is private.
 */
package com.dorrevik.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;

import com.dorrevik.util.ResourceIds;
import com.dorrevik.util.Util;

public final class ContentDialog extends Dialog {
  
  private Context context;

  private ContentDialog(Context context, View contentView, boolean adaptLandscape) {
    super(context, ResourceIds.Style.contentDialog);
    this.context = context;
    setContentView(ResourceIds.Layout.contentDialog);
    if(adaptLandscape) {
      int width = Util.dip2px(context, 220);
      int screenWidth = Util.getScreenWidth(this.context);
      int rightMargin = 0;
      // Both margins stay 0 when the orientation is neither landscape nor portrait.
      int leftMargin = 0;
      if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
        // With converted widths W for 220, D for 360 and M for 40, this is screenWidth minus (D/2
        // - W/2 + M)*2 minus W; e.g. screenWidth 1920, D 720, W 440, M 80 gives 1920 - 440 - 440 =
        // 1040.
        rightMargin = screenWidth - (Util.dip2px(this.context, 360) / 2 - width / 2 + Util.dip2px(this.context, 40)) * 2 - width;
      } else if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
        int tempWidth = Util.getScreenWidth(getContext()) - Util.dip2px(getContext(), 40);
        DisplayMetrics dm = this.context.getResources().getDisplayMetrics();
        int dmWidth = Util.px2dip(getContext(), dm.widthPixels) - 40;

        // Width in dp less 40 picks the branch: a 412 dp wide screen gives 372, above 320, so the
        // right margin is computed as in landscape with 320 in place of 360; narrower screens set
        // a left margin instead.
        if(dmWidth > 320){
            rightMargin = screenWidth - (Util.dip2px(this.context, 320) / 2 - width / 2 + Util.dip2px(this.context, 40)) * 2 - width;
        }else{
            // When both screen-width reads agree this reduces to the converted 40 value, e.g.
            // screenWidth 720 and tempWidth 640 give 80.
            leftMargin = screenWidth - (tempWidth - width) - width;
            rightMargin = 0;
        }
      }

      FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.MATCH_PARENT);
      fl.rightMargin = rightMargin;
      fl.leftMargin = leftMargin;
      findViewById(ResourceIds.Id.contentPanel).setLayoutParams(fl);
    }
    // A null content view leaves the container empty, and the close control still works.
    if(contentView != null) {
      FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
      FrameLayout container = (FrameLayout)findViewById(ResourceIds.Id.contentContainer);
      container.addView(contentView, fl);
    }
    findViewById(ResourceIds.Id.contentClose).setOnClickListener(new View.OnClickListener() {
      
      public void onClick(View v) {
        dismiss();
      }
    });

  }

  public static Dialog show(Context context, View contentView, boolean adaptLandscape) {
    ContentDialog contentDialog = new ContentDialog(context, contentView, adaptLandscape);
    // Touches outside the window do not dismiss it.
    contentDialog.setCanceledOnTouchOutside(false);
    contentDialog.show();
    return contentDialog;
  }
}
