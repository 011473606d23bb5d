package com.dorrevik.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * The base of the SDK's screens: the host context, the loading dialog, dialogs and closing.
 */
public class BaseFragment extends Fragment {
    protected Context hostContext;
    protected Context context;
    /** The host screen's back and link actions (an SdkActivity gives its own). */
    protected FragmentListener listener;
    protected FragmentListener navigator;
    /** The panel holding this screen, if one does. */
    protected ParentListener parentListener;
    private ProgressDialog loadingDialog;
    private Dialog currentDialog;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        hostContext = context;
        this.context = context;
        if (context instanceof FragmentListener) {
            listener = navigator = (FragmentListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (hostContext == null) {
            hostContext = getActivity();
        }
        super.onCreate(savedInstanceState);
    }

    public Activity getHostActivity() {
        return getActivity();
    }

    public void showLoading() {
        showLoading(null, null, true);
    }

    public void showLoading(String msg, DialogInterface.OnCancelListener cancelListener, boolean cancelable) {
        if (getActivity() == null) {
            return;
        }
        hideLoading();
        loadingDialog = new ProgressDialog(getActivity());
        loadingDialog.setMessage(msg);
        loadingDialog.setCancelable(cancelable);
        loadingDialog.setOnCancelListener(cancelListener);
        loadingDialog.show();
    }

    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    public void showDialog(Dialog dialog, String tag) {
        showDialog(dialog, tag, null);
    }

    public void showDialog(Dialog dialog, String tag, DialogInterface.OnCancelListener cancelListener) {
        if (cancelListener != null) {
            dialog.setOnCancelListener(cancelListener);
        }
        currentDialog = dialog;
        dialog.show();
    }

    public void dismissPopup() {
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismiss();
        }
        currentDialog = null;
    }

    /** Closes this screen: the activity that hosts it finishes. */
    public void finishFragment() {
        hideLoading();
        dismissPopup();
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /** Spins the view once, as feedback for a tap. */
    public void spinOnce(View v, int x) {
        v.animate().rotationBy(360f).setDuration(500).start();
    }

    public boolean tryGoBack() {
        return false;
    }

    /** Returns true when the screen handled the back key itself. */
    public boolean onBackPressed() {
        return tryGoBack();
    }
}
