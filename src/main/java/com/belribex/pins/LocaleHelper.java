package com.belribex.pins;

import android.content.Context;

import java.util.Locale;

public final class LocaleHelper {
    // the app has no language setting of its own: it follows the system locale
    private static Locale appliedLocale;

    public interface LocaleCallback {
    }

    public static void applyLocale(LocaleCallback target) {
        appliedLocale = Locale.getDefault();
    }

    public static void checkLocale(LocaleCallback target) {
        if (!Locale.getDefault().equals(appliedLocale)) {
            applyLocale(target);
        }
    }

    public static Locale getAppLocale(Context context) {
        return context.getResources().getConfiguration().locale;
    }
}
