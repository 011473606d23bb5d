/*
 * Shows a dialog that lists the given QQ groups, one row per entry, with the group name on a
 * button and its intro below, plus an action button labelled by the caller. Each click is
 * forwarded to a listener field that is read at click time. Row taps go to the item listener by
 * position, the action button goes to the action listener, and the confirm button goes to the
 * confirm listener before the dialog closes. All views and handlers are set up in the constructor,
 * so the setters may be called before or after show.
 */
package com.dorrevik.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrevik.data.to.QQGroup;
import com.dorrevik.util.ResourceIds;

import java.util.List;

/**
 * 一个QQ群加入提示框
 */
public final class QQGroupDialog extends Dialog {

    private View.OnClickListener confirmListener;
    private AdapterView.OnItemClickListener itemClickListener;
    private View.OnClickListener actionListener;

    private View contentView;
    private LayoutInflater inflater;
    private TextView messageView;
    private TextView titleView;
    private Button confirmButton;
    private TextView tipView;
    private ListView groupList;
    private List<QQGroup> groups;
    private Button actionButton;
    
    private Context context;

    public QQGroupDialog(Context context, List<QQGroup> groups) {
        super(context, ResourceIds.Style.commonDialog);
        this.context = context;
        // The list is kept by reference and read by the adapter on every call, so it must be
        // non-null. getCount returns its size.
        this.groups = groups;
        inflater = LayoutInflater.from(this.context);
        contentView = inflater.inflate(ResourceIds.Layout.qqGroupDialog, null);
        setContentView(contentView);

        /**
         * 点击周围空白区域,不取消对话框
         */
        setCanceledOnTouchOutside(false);

        titleView = (TextView) contentView.findViewById(ResourceIds.Id.qqGroupTitle);
        confirmButton = (Button) contentView.findViewById(ResourceIds.Id.qqGroupConfirm);
        messageView = (TextView) contentView.findViewById(ResourceIds.Id.qqGroupMessage);
        tipView = (TextView) contentView.findViewById(ResourceIds.Id.qqGroupTip);
        groupList = (ListView) contentView.findViewById(ResourceIds.Id.qqGroupList);
        actionButton = (Button) contentView.findViewById(ResourceIds.Id.qqGroupAction);

        // The confirm button starts hidden. When clicked, it runs the optional listener first and
        // then always dismisses, whereas the action button below never dismisses on its own.
        confirmButton.setVisibility(View.GONE);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (confirmListener != null) {
                    confirmListener.onClick(view);
                }
                dismiss();
            }
        });

        actionButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(actionListener != null) {
                    actionListener.onClick(view);
                }
            }
        });

        groupList.setAdapter(new BaseAdapter() {

            @Override
            public int getCount() {
                return groups.size();
            }

            // Items and ids are not used: getItem returns null and getItemId returns 0, so clicks
            // carry only the position.
            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // A new row is inflated on every call and convertView is not reused. The parent is
                // passed with attachToRoot false, so the row gets list layout params without being
                // added to the parent here.
                convertView = inflater.inflate(ResourceIds.Layout.qqGroupItem, parent, false);
                QQGroup group = groups.get(position);
                Button qqButton = (Button) convertView.findViewById(ResourceIds.Id.qqGroupItemButton);
                qqButton.setText(group.getGroupName());
                // The parent argument is null and the id is 0, so a listener must find the group
                // from the position. For example, tapping the name or intro of the third row
                // passes position 2, which is groups.get(2).
                qqButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(null, view, position, 0);
                        }
                    }
                });
                TextView introView = (TextView) convertView.findViewById(ResourceIds.Id.qqGroupItemIntro);
                introView.setText(group.getIntro());
                introView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(null, view, position, 0);
                        }
                    }
                });
                return convertView;
            }
        });
    }

    public void setHeading(String title) {
        titleView.setText(title);
        // Fake bold thickens the glyphs through the view's paint, and it stays on for any later
        // text in this view.
        titleView.getPaint().setFakeBoldText(true);
    }

    private TextView getMessageView() {
        return messageView;
    }

    /**
     * 设置确认按钮回调监听
     */
    public void setConfirmListener(View.OnClickListener listener) {
        confirmListener = listener;
    }
    
    /**
     * Sets the label and the listener together. The handler wired in the constructor picks up the
     * new listener on its next click.
     */
    public void setActionButton(String actionButtonText, View.OnClickListener listener) {
        actionButton.setText(actionButtonText);
        actionListener = listener;
    }

    public void setItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    private Button getConfirmButton() {
        return confirmButton;
    }

    private Button getActionButton() {
        return actionButton;
    }

    private TextView getTipView() {
        return tipView;
    }

    private TextView getMessageTextView() {
        return messageView;
    }

    private TextView getTitleView() {
        return titleView;
    }

}
