package com.ey.sdk.base.common.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Stand-in for the game SDK's resource helpers: resources looked up by name, tips shown as toasts.
 */
public class ResourceUtils {
    /** name is written as in code, "R.string.please_sign_in"; an unknown one comes back as given */
    public static String getString(Context context, String name) {
        String[] parts = name.split("\\.");
        int id = context.getResources().getIdentifier(parts[2], parts[1], context.getPackageName());
        return id == 0 ? name : context.getString(id);
    }

    public static void showTipStr(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
