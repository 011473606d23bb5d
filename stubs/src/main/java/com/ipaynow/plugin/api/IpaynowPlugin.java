package com.ipaynow.plugin.api;

import android.app.Activity;

/**
 * Stand-in for the IPayNow payment plugin (billing, not the real service): the SDK only inits it,
 * and it pays nothing.
 */
public final class IpaynowPlugin {
    private static final IpaynowPlugin instance = new IpaynowPlugin();

    public static IpaynowPlugin getInstance() {
        return instance;
    }

    public IpaynowPlugin init(Activity activity) {
        return this;
    }
}
