/*
 * Resolves resources by name and type through getIdentifier at run time, so the SDK's layouts,
 * views, drawables, styles, strings and colours are found in whichever app package it is bundled
 * into.
 */
package com.rensara.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Finds the SDK's resources by name in the app's package.
 */
public class RUtils {

    private static int getId(Context ctx, String name, String type) {
        // getIdentifier returns 0 when no resource matches. The id getters pass that 0 on, while
        // getString, getDrawable and getColor then throw Resources.NotFoundException.
        return ctx.getResources().getIdentifier(name, type, ctx.getPackageName());
    }

    public static int getLayoutId(Context ctx, String name) {
        return getId(ctx, name, "layout");
    }

    public static int getViewId(Context ctx, String name) {
        return getId(ctx, name, "id");
    }

    public static int getDrawId(Context ctx, String name) {
        return getId(ctx, name, "drawable");
    }

    public static int getStyleId(Context ctx, String name) {
        return getId(ctx, name, "style");
    }

    public static String getString(Context ctx, String name) {
        return ctx.getResources().getString(getId(ctx, name, "string"));
    }

    public static Drawable getDrawable(Context ctx, String name) {
        return ctx.getResources().getDrawable(getDrawId(ctx, name));
    }

    /** The colour value (ARGB), not its resource id. */
    public static int getColor(Context ctx, String name) {
        return ctx.getResources().getColor(getId(ctx, name, "color"));
    }
}
