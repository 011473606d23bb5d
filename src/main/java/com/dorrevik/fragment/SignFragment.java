package com.dorrevik.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorrevik.activity.SdkActivity;
import com.dorrevik.data.SdkUrlBuilder;
import com.dorrevik.data.request.JsonRequest;
import com.dorrevik.data.request.RequestManager;
import com.dorrevik.data.to.SignResult;
import com.dorrevik.data.to.UserTO;
import com.dorrevik.dialog.SignDialog;
import com.google.gson.Gson;

/**
 * The screen (SdkActivity position 12) that shows the day's sign-in dialog and opens its pages;
 * it closes with the dialog.
 */
public class SignFragment extends BaseFragment implements FragmentCallback {
    public static final int POSITION = 12;
    private static final String KEY_USER = "KEY_USER";
    private static final Gson gson = new Gson();

    /** Asks the server for the user's sign-in of the day and, when there is one, shows the dialog. */
    public static void requestSign(final Context context, final UserTO user) {
        final Context app = context.getApplicationContext();
        RequestManager.addRequest(app, new JsonRequest<SignResult>(Request.Method.POST, SdkUrlBuilder.buildSignUrl(app, user.getToken()),
                new Response.Listener<SignResult>() {
                    @Override
                    public void onResponse(SignResult result) {
                        if (result.getResultCode() == 2000) {
                            app.startActivity(new Intent(app, SdkActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    .putExtra(SdkActivity.KEY_POSITION, POSITION)
                                    .putExtra(SdkActivity.KEY_DATA, gson.toJson(result))
                                    .putExtra(KEY_USER, gson.toJson(user)));
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }, null, SignResult.class));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState == null) {
            Intent intent = getActivity().getIntent();
            SignDialog dialog = new SignDialog(gson.fromJson(intent.getStringExtra(KEY_USER), UserTO.class),
                    gson.fromJson(intent.getStringExtra(SdkActivity.KEY_DATA), SignResult.class));
            dialog.setCallback(this);
            dialog.show(getChildFragmentManager(), "sign");
        }
    }

    @Override
    public void openPage(String title, String url, String extra) {
        WebPageLauncher.open(getActivity(), url, title);
    }

    @Override
    public void openUrl(String title, String url, String extra) {
        openPage(title, url, extra);
    }
}
