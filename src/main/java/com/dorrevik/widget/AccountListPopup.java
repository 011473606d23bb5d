/*
 * Shows the saved accounts, loaded from DatabaseUtil and drawn with remarks from the shared
 * LoginFragment.accountRemarks map, as a centred popup list. Tapping a row hands its UserTO to the
 * AccountActionListener and closes the popup. Swiping a row opens two actions: index 0 edits the
 * remark and index 1 deletes the account. Each row's checkbox toggles the default account id kept
 * in shared preferences. Saving a remark posts a request. If the server answers with a
 * verification step, the request is sent again after a code dialog or a GeetestHelper check, until
 * the result callback reports success or failure.
 */
package com.dorrevik.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorrevik.data.SdkUrlBuilder;
import com.dorrevik.data.request.JsonRequest;
import com.dorrevik.data.request.RequestManager;
import com.dorrevik.data.to.AccountRemarkTO;
import com.dorrevik.data.to.GtSecondVerifyTO;
import com.dorrevik.data.to.GtVerifyTO;
import com.dorrevik.data.to.UserTO;
import com.dorrevik.data.to.VerifyBaseTo;
import com.dorrevik.db.DatabaseUtil;
import com.dorrevik.fragment.LoginFragment;
import com.dorrevik.util.ResourceIds;
import com.dorrevik.util.StatisticsUtil;
import com.dorrevik.util.Util;
import com.dorrevik.widget.gt.GeetestHelper;
import com.dorrevik.widget.swipemenulistview.SwipeMenuListView;
import com.dorrevik.widget.verify.VerifyCodeDialog;
import com.dorrevik.widget.verify.VerifyCodeView;

import java.util.HashMap;
import java.util.List;

/**
 * Holds the account list, the shared remark map and the dialogs as fields, so the list, the swipe
 * actions and the save requests all work on the same state.
 */
public final class AccountListPopup extends PopupWindow {

    Context context;
    LoginFragment fragment;
    AccountListPopup.AccountActionListener listener;

    /**
     * Rows are read by position from this list, so the list order is the display order and
     * removing from it shifts every later row.
     */
    List<UserTO> users;
    /**
     * This is the same map object as LoginFragment.accountRemarks, so remarks edited in place here
     * are also seen through that static field.
     */
    HashMap<Long, AccountRemarkTO> remarks;

    /**
     * Stays -1 until the edit action sets it. showRemarkDialog and RemarkDialog both read users at
     * this index, so it must be set before either runs.
     */
    int selectedIndex = -1;

    private View contentView;
    private LayoutInflater inflater;

    BaseAdapter adapter;
    private SwipeMenuListView listView;

    /**
     * -1 means no default account. It is compared with each row's user id to decide which checkbox
     * is ticked.
     */
    private long defaultAccountId;
    RemarkDialog remarkDialog;
    VerifyCodeDialog verifyDialog;

    /**
     * users and remarks must be filled before initView, because initView attaches the adapter and
     * the adapter reads both of them.
     */
    public AccountListPopup(LoginFragment fragment, Context context, AccountActionListener listener) {
        this.fragment = fragment;
        this.context = context;
        this.listener = listener;
        inflater = LayoutInflater.from(context);

        this.remarks = LoginFragment.accountRemarks;

        contentView = inflater.inflate(ResourceIds.Layout.account_popup, null, false);

        this.setContentView(contentView);
        this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

        // Reads the stored default id under the same key that setDefaultAccount writes. The -1
        // fallback keeps every checkbox unticked when nothing is stored.
        defaultAccountId = Util.getFromSharedPreferences("dj__default_account", this.context, -1L);

        // 获取账号列表
        DatabaseUtil.getInstance(this.context);
        // getInstance is given the context on the line above before the static getUsers call reads
        // the list.
        users = DatabaseUtil.getUsers();

        initView();
    }

    /**
     * Sizes the content and the list from dimension resources, then wires the row tap, the swipe
     * menu and the menu actions.
     */
    private void initView() {
        int popupWidth = (int) context.getResources().getDimension(ResourceIds.Dimen.popup_width);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentView.getLayoutParams();
        if (params == null) {
            // When the inflated view has no layout params, the popup_width dimension is used. The
            // popup itself is MATCH_PARENT, and gravity CENTER keeps the content in the middle.
            params = new FrameLayout.LayoutParams(popupWidth, FrameLayout.LayoutParams.WRAP_CONTENT);
        }
        params.gravity = Gravity.CENTER;
        contentView.setLayoutParams(params);

        listView = (SwipeMenuListView) contentView.findViewById(ResourceIds.Id.account_list);
        LinearLayout.LayoutParams listParams = (LinearLayout.LayoutParams) listView.getLayoutParams();
        int listMargin = context.getResources().getDimensionPixelOffset(ResourceIds.Dimen.list_margin);
        if (listParams == null) {
            // The list is narrower than the popup by a margin on each side. For example, a popup
            // width of 300 px with a 10 px margin gives a 280 px list.
            listParams = new LinearLayout.LayoutParams(popupWidth - listMargin * 2, LinearLayout.LayoutParams.WRAP_CONTENT);
        } else{
            listParams.width = popupWidth - listMargin * 2;
        }
        listView.setLayoutParams(listParams);
        listView.closeMenu();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap only selects and dismisses when a listener is present. With no listener
                // the popup stays open.
                UserTO user = users.get(position);
                if (user != null) {
                    if (listener != null) {
                        listener.onAccountSelected(user);
                        dismiss();
                    }
                }
            }
        });
        adapter = new AccountAdapter();
        listView.setAdapter(adapter);

        // The order of addMenuItem calls sets the index passed to onMenuItemClick: the edit item
        // is 0 and the delete item is 1.
        com.dorrevik.widget.swipemenulistview.SwipeMenuCreator creator = new com.dorrevik.widget.swipemenulistview.SwipeMenuCreator() {
            @Override
            public void create(com.dorrevik.widget.swipemenulistview.SwipeMenu menu, int viewType) {
                // create "edit remark" item
                com.dorrevik.widget.swipemenulistview.SwipeMenuItem editItem = new com.dorrevik.widget.swipemenulistview.SwipeMenuItem(context);
                editItem.setBackground(ResourceIds.Color.highlight);
                // Both menu items are 50 dp wide, converted to pixels through dpToPx.
                editItem.setWidth(dpToPx(context, 50));
                editItem.setTitle("编辑\n备注");
                editItem.setTitleColorWhite();
                editItem.setTitleSizeLarge();
                // add to menu
                menu.addMenuItem(editItem);
                // create "delete" item
                com.dorrevik.widget.swipemenulistview.SwipeMenuItem deleteItem = new com.dorrevik.widget.swipemenulistview.SwipeMenuItem(context);
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                deleteItem.setWidth(dpToPx(context, 50));
                // set a icon
                deleteItem.setIcon(ResourceIds.Drawable2.delete_icon);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        listView.setMenuCreator(creator);
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, int index) {
                UserTO user = users.get(position);
                switch (index) {
                    case 0:// 编辑
                        StatisticsUtil.onEvent(context, "C015");
                        // selectedIndex is stored before showRemarkDialog runs, because that
                        // method finds the account by this index and not by a parameter.
                        selectedIndex = position;
                        showRemarkDialog();
                        break;
                    case 1:// 删除
                        StatisticsUtil.onEvent(context, "C014");
                        // Any index other than 0 or 1 falls through the switch and does nothing.
                        removeAccount(user, position);
                        break;
                }
            }
        });
        // The swipe listener does nothing. Only the menu item clicks act.
        listView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
            @Override
            public void onSwipe(int direction) {
            }
        });
    }

    /**
     * Removes the account from the in-memory list first and then from the database by user id.
     * When the list becomes empty, the login view and the listener are told, and the adapter is
     * not refreshed.
     */
    private void removeAccount(UserTO user, int position) {
        users.remove(position);
        DatabaseUtil.getInstance(context).deleteUser(user.getUserId());
        if (users.size() == 0) {
            fragment.loginView.onAccountsEmpty();
            if (listener != null) {
                listener.onListEmpty();
            }
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Works as a toggle. If defaultAccountId is 42, clicking account 42 stores -1 and clears the
     * default, while clicking account 7 stores 7. Refreshing the adapter redraws every checkbox,
     * so at most one stays ticked.
     */
    private void setDefaultAccount(UserTO user) {
        if (defaultAccountId != user.getUserId()) {
            Util.sharedPreferencesSave("dj__default_account", user.getUserId(), context);
            defaultAccountId = user.getUserId();
            adapter.notifyDataSetChanged();
        } else {
            Util.sharedPreferencesSave("dj__default_account", -1L, context);
            defaultAccountId = -1L;
            adapter.notifyDataSetChanged();
        }
    }

    public void close() {
        dismiss();
    }

    /**
     * The popup reports to its owner through onAccountSelected when a row is tapped and through
     * onListEmpty when the last account is deleted.
     */
    public static interface AccountActionListener {
        void onListEmpty();

        void onAccountSelected(UserTO user);
    }

    /**
     * Builds rows straight from users and remarks by position, using AccountViewHolder to reuse
     * row views.
     */
    public final class AccountAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The count follows users, so a remove followed by notifyDataSetChanged shrinks the
            // list.
            return users.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0L;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final UserTO user = users.get(position);
            final AccountRemarkTO remark = remarks.get(user.getUserId());
            AccountViewHolder holder;
            if (convertView == null) {
                holder = new AccountViewHolder();
                convertView = AccountListPopup.this.inflater.inflate(ResourceIds.Layout.account_item, parent, false);
                // Each row is set to a fixed 100 dp height and the full list width.
                convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(context, 100)));
                holder.nameView = (TextView) convertView.findViewById(ResourceIds.Id.account_name);
                holder.accountIdView = (TextView) convertView.findViewById(ResourceIds.Id.account_id);
                holder.infoView = (TextView) convertView.findViewById(ResourceIds.Id.account_info);
                holder.levelView = (TextView) convertView.findViewById(ResourceIds.Id.account_level);
                holder.checkBox = (CheckBox) convertView.findViewById(ResourceIds.Id.account_default);
                holder.remarkView = (TextView) convertView.findViewById(ResourceIds.Id.account_remark);
                holder.lastLoginView = (TextView) convertView.findViewById(ResourceIds.Id.account_last_login);
                convertView.setTag(holder);
            } else {
                holder = (AccountViewHolder) convertView.getTag();
            }

            holder.user = user;
            holder.remark = remark;
            holder.position = position;

            String name = user.getUserName();
            if (!TextUtils.isEmpty(name)) {
                // Long names are cut to fit 130 dp at the name view's paint size, with an ellipsis
                // at the end. Empty or null names are passed through unchanged.
                name = (String) TextUtils.ellipsize(name, holder.nameView.getPaint(),Util.dip2px(context, 130.0F), TextUtils.TruncateAt.END);
            }
            holder.nameView.setText(name);
            holder.accountIdView.setText("" + user.getUserId());

            String remarkContent = remark == null ? null : remark.getRemark();
            // A missing remark object and an empty remark text both show the remark_empty
            // placeholder string.
            if (TextUtils.isEmpty(remarkContent)) {
                remarkContent = context.getString(ResourceIds.StringRes.remark_empty);
            }
            holder.remarkView.setText(remarkContent);

            String lastLoginTime = remark == null ? null : remark.getLastLoginTime();
            // Without a last-login time the last_login_none string is shown. Otherwise the time is
            // put into the formatted label.
            String timeText = TextUtils.isEmpty(lastLoginTime) ? context.getString(ResourceIds.StringRes.last_login_none) :
                    String.format("最近登录: %s", lastLoginTime);
            holder.lastLoginView.setText(timeText);

            boolean checked = user.getUserId() == defaultAccountId;
            holder.checkBox.setChecked(checked);
            // The click listener is set again on every bind and captures the final user for this
            // position, so a recycled checkbox toggles the account it now shows.
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setDefaultAccount(user);
                }
            });

            return convertView;
        }
    }

    /**
     * Caches the row's views and the user, remark and position last bound to it. The holder is
     * stored as the row view's tag.
     */
    private final class AccountViewHolder {
        UserTO user;
        AccountRemarkTO remark;
        TextView nameView;
        TextView accountIdView;
        TextView infoView;
        TextView levelView;
        TextView remarkView;
        TextView lastLoginView;
        CheckBox checkBox;

        int position;
    }

    /**
     * Drops the text from the last colon onward, so "12:30:45" becomes "12:30". Null input, or
     * input with no colon, is returned as it is.
     */
    private static String trimAfterColon(String playTime) {
        if (playTime != null) {
            final int lastIndex = playTime.lastIndexOf(":");
            if (lastIndex != -1) {
                playTime = playTime.substring(0, lastIndex);
            }
        }
        return playTime;
    }

    /**
     * Converts dp with the display density and truncates to int. For example, 50 dp at density 2.0
     * gives 100 px, and 50 dp at density 1.5 gives 75 px.
     */
    public static int dpToPx(Context context, int size) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, context.getResources().getDisplayMetrics());
    }

    /* remark */
    private void showRemarkDialog() {
        // RemarkDialog reads the same remark object when it is built, so the dialog is only
        // created when the map holds a remark for the selected account. Otherwise a toast is
        // shown.
        AccountRemarkTO remark = remarks.get(users.get(selectedIndex).getUserId());
        if (remark == null) {
            Toast.makeText(context, "获取备注信息失败", Toast.LENGTH_SHORT).show();
        } else {
            remarkDialog = new AccountListPopup.RemarkDialog(fragment.getActivity());
            fragment.showDialog(remarkDialog, "remarkDialog", new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });
        }
    }

    /**
     * Only acts while the remark dialog exists and is showing. It resets the dialog window to the
     * current screen size.
     */
    public void resizeRemarkDialog() {
        if (remarkDialog != null && remarkDialog.isShowing()) {
            remarkDialog.resizeToScreen();
        }
    }

    /**
     * A full-screen dialog that edits the remark of users[selectedIndex] and saves it through
     * requestRemarkSave.
     */
    private final class RemarkDialog extends Dialog {

        private TextView titleView;

        private EditText inputField;

        private Button saveButton;

        public RemarkDialog(Context context) {
            super(context, ResourceIds.Style.dialog_theme);
            View view = inflater.inflate(ResourceIds.Layout.remark_dialog, null);
            setContentView(view);

            // A touch outside does not cancel the dialog. Its window is sized to the full screen
            // width and height.
            setCanceledOnTouchOutside(false);
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            attributes.width = Util.getScreenWidth(AccountListPopup.this.context);
            attributes.height = Util.getScreenHeight(AccountListPopup.this.context);
            getWindow().setAttributes(attributes);

            titleView = (TextView) view.findViewById(ResourceIds.Id.remark_title);
            inputField = (EditText) view.findViewById(ResourceIds.Id.remark_input);
            saveButton = (Button) view.findViewById(ResourceIds.Id.remark_save);

            final UserTO user = users.get(selectedIndex);
            final String title = "请输入账户" + user.getUserId() + "的备注信息，点确定保存";
            SpannableStringBuilder styledTitle = new SpannableStringBuilder(title);
            String accountId = String.valueOf(user.getUserId());
            // 5 is the length of the title text before the id, so the span covers only the id
            // digits. For id 12345, the span covers characters 5 to 10, with the end excluded.
            int start = 5;
            int end = start + accountId.length();
            styledTitle.setSpan(new ForegroundColorSpan(AccountListPopup.this.context.getResources().getColor(ResourceIds.Color.highlight)), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            titleView.setText(styledTitle);

            long id = users.get(selectedIndex).getUserId();
            final AccountRemarkTO remark = remarks.get(id);
            // Prefills the current remark. showRemarkDialog has already checked that the remark is
            // not null.
            inputField.setText(remark.getRemark());
            inputField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Once the text reaches 24 characters, a toast is shown. The watcher does not
                    // cut the text.
                    if (inputField.getText().length() >= 24) {
                        Toast.makeText(AccountListPopup.this.context, "最多输入24个字符", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            inputField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Returning true marks the Done action as handled, so the keyboard action does
                    // not save. Saving needs the button.
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        return true;
                    }
                    return false;
                }
            });
            // Waits 500 ms before focusing the field and opening the soft keyboard.
            inputField.postDelayed(new Runnable() {
                @Override
                public void run() {
                    inputField.setFocusable(true);
                    inputField.setFocusableInTouchMode(true);
                    inputField.requestFocus();
                    InputMethodManager inputManager = (InputMethodManager) inputField.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(inputField, 0);
                }
            }, 500);

            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The entered text is trimmed before it is sent.
                    String content = inputField.getText().toString().trim();
                    // The progress indicator stays up until the callback fires. On a 2001 response
                    // the callback is not called until a retry finishes or the check is closed.
                    fragment.showLoading("", null, false);
                    // The first attempt sends an empty vercode and no second-verify data. On
                    // success the dialog closes and the list is redrawn, while a failure leaves
                    // the dialog open for another try.
                    requestRemarkSave(users.get(selectedIndex).getUserId(), remark, content, "", new RemarkResultCallback() {
                        @Override
                        public void onRemarkSaved(boolean success) {
                            fragment.hideLoading();
                            if (success) {
                                dismiss();
                                adapter.notifyDataSetChanged();
                            }

                        }
                    }, null);
                }
            });
        }

        /**
         * Applies the same full-screen window size as the constructor.
         */
        private void resizeToScreen() {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.width = Util.getScreenWidth(AccountListPopup.this.context);
            lp.height = Util.getScreenHeight(AccountListPopup.this.context);
            getWindow().setAttributes(lp);
        }
    }

    /**
     * Sends one save and handles the answer. Result code 2001 leads to a verification step, after
     * which this method calls itself again with the same arguments plus the verification result.
     * Result code 2000 updates the remark. Any other answer, or a network error, fails. The same
     * callback is passed down each retry, so the caller hears one final result.
     */
    private void requestRemarkSave(final long accountId, final AccountRemarkTO remark, final String remarkText,
                                   String vercode, final RemarkResultCallback callback, GtSecondVerifyTO gtSecondVerifyTO) {
        Uri remarkUri = SdkUrlBuilder.buildRemarkUri(this.context);
        // vercode and gtSecondVerifyTO both go into the form params. The first call has neither
        // set, and a retry fills at most one of them.
        HashMap params = SdkUrlBuilder.buildRemarkParams(accountId, remarkText, vercode, gtSecondVerifyTO);
        // The params go as a POST form. The response is parsed into VerifyBaseTo.
        JsonRequest<VerifyBaseTo> remarkRequest = new JsonRequest<>(Request.Method.POST, remarkUri.toString(),
                new Response.Listener<VerifyBaseTo>() {
                    @Override
                    public void onResponse(VerifyBaseTo response) {
                        if (response != null && response.getResultCode() == 2001) {
                            // Verify type 2 starts a GeetestHelper check. Any other type uses the
                            // code-entry VerifyCodeDialog.
                            final boolean isGeetest = (response.getVerifyType() == 2);
                            if (isGeetest) {
                                GtVerifyTO gtVerifyTO = response.getGtVerify();
                                GeetestHelper gt = new GeetestHelper(fragment);
                                // The gt, the challenge and a success flag are taken from the
                                // response's GtVerifyTO. The flag is true only when the success
                                // value is 1.
                                gt.startVerify(fragment.getActivity(), gtVerifyTO.getGt(),
                                        gtVerifyTO.getChallenge(), gtVerifyTO.getSuccess() == 1, new GeetestHelper.Callback() {
                                            @Override
                                            public void onSuccess(String challenge, String validate, String seccode) {
                                                // The three strings returned by the check are packed
                                                // into a GtSecondVerifyTO for the retry.
                                                final GtSecondVerifyTO secondVerify = new GtSecondVerifyTO();
                                                secondVerify.setChallenge(challenge);
                                                secondVerify.setValidate(validate);
                                                secondVerify.setSeccode(seccode);
                                                fragment.getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // Re-sends the same save with the Geetest result
                                                        // attached and a null vercode. It is posted to the UI
                                                        // thread because it touches dialogs and the
                                                        // fragment.
                                                        requestRemarkSave(accountId, remark, remarkText, null ,callback, secondVerify);
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onClose() {
                                                // Closing the check without finishing ends the chain
                                                // with a failed result.
                                                callback.onRemarkSaved(false);
                                            }
                                        });
                            } else {
                                // An existing dialog is reused and given the new response. A new
                                // dialog is only built when none is held.
                                if (verifyDialog != null) {
                                    verifyDialog.setVerifyInfo(response);
                                } else {
                                    verifyDialog = new VerifyCodeDialog(fragment.getActivity(), ResourceIds.Style.dialog_theme, response);
                                }
                                // The listener is replaced on every 2001 answer, so a reused
                                // dialog retries with this call's arguments and callback.
                                verifyDialog.setOnVerifyListener(new VerifyCodeView.OnVerifyListener() {
                                    @Override
                                    public void onVerify(String vercode) {
                                        if (verifyDialog != null && verifyDialog.isShowing()) {
                                            verifyDialog.dismiss();
                                        }

                                        // Re-sends the same save, with the entered code passed in
                                        // the vercode slot and no Geetest data.
                                        requestRemarkSave(accountId, remark, remarkText, vercode ,callback, null);
                                    }
                                });
                                // Cancelling the code dialog ends the chain with a failed result.
                                fragment.showDialog(verifyDialog, VerifyCodeDialog.class.getName(), new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        callback.onRemarkSaved(false);
                                    }
                                });
                            }
                        } else if (response != null && response.getResultCode() == 2000) {
                            String toastText = context.getString(ResourceIds.StringRes.remark_save_success);
                            // The callback fires before the remark object is changed. The object
                            // sits in the shared map, so setRemark makes the new text appear after
                            // the adapter refreshes.
                            callback.onRemarkSaved(true);
                            Util.showToast(context, toastText);
                            remark.setRemark(remarkText);

                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }

                            // A successful save closes any open code dialog and drops the
                            // reference, so the next 2001 answer builds a new one.
                            if (verifyDialog != null) {
                                if (verifyDialog.isShowing()) {
                                    verifyDialog.dismiss();
                                }
                                verifyDialog = null;
                            }
                        } else {
                            String toastText = context.getString(ResourceIds.StringRes.remark_save_failed);
                            callback.onRemarkSaved(false);
                            // A null response passes null text to the token-error toast helper.
                            // Otherwise the save-failed text is passed.
                            Util.showToastContainsTokenError(fragment.getActivity(), response == null ? null : toastText);
                            if (verifyDialog != null) {
                                if (verifyDialog.isShowing()) {
                                    verifyDialog.dismiss();
                                }
                                verifyDialog = null;
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or HTTP error shows the failure toast and ends the chain with false.
                String toastText = context.getString(ResourceIds.StringRes.remark_save_failed);
                Util.showToast(context, toastText);
                callback.onRemarkSaved(false);
                // On a network error the dialog reference is cleared without dismissing it.
                if (verifyDialog != null) {
                    verifyDialog = null;
                }
            }
        }, params, VerifyBaseTo.class);

        // The request is only queued here. All results arrive later through the listeners above.
        RequestManager.addRequest(context, remarkRequest);
    }

    /**
     * Reports the final outcome of a save, after any verification retries.
     */
    public static interface RemarkResultCallback {
        void onRemarkSaved(boolean success);
    }
}
