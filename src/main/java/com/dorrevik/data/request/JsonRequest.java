package com.dorrevik.data.request;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * A Volley request whose JSON answer Gson parses into the given class.
 */
public class JsonRequest<T> extends Request<T> {
    private static final Gson gson = new Gson();
    private final Response.Listener<T> listener;
    private final Map<String, String> params;
    private final Class<T> cls;

    public JsonRequest(int method, String url, Response.Listener<T> listener,
            Response.ErrorListener errorListener, Map<String, String> params, Class<T> cls) {
        super(method, url, errorListener);
        this.listener = listener;
        this.params = params;
        this.cls = cls;
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            return Response.success(gson.fromJson(json, cls), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | RuntimeException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }
}
