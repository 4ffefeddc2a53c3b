// Stand-in for BackgroundLibrary (com.noober.background): lets layouts give any view a rounded,
// filled, outlined background with the attributes bl_solid_color, bl_corners_radius,
// bl_stroke_width and bl_stroke_color (declared in attrs_stubs.xml). It hooks the activity's
// layout inflater, keeping AppCompat's own view substitution.
package com.noober.background;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.LayoutInflaterCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;

import java.util.Arrays;

/**
 * Hooks an activity's layout inflater so that any tag carrying bl_solid_color, bl_corners_radius,
 * bl_stroke_width or bl_stroke_color gets a GradientDrawable background, after AppCompat has built
 * the view. Only these four attributes are read here, unlike the BackgroundLibrary library, which
 * also handles gradients and pressed, checked and other state-dependent backgrounds.
 */
public final class BackgroundLibrary {
    private static final String[] ATTRS = {"bl_solid_color", "bl_corners_radius", "bl_stroke_width", "bl_stroke_color"};
    private static final String[] PREFIXES = {"android.widget.", "android.view.", "android.webkit."};

    /** Call before the activity's super.onCreate, so the hook is in before any layout. */
    public static void inject(Context context) {
        if (!(context instanceof Activity)) {
            return;
        }
        final Activity activity = (Activity) context;
        final LayoutInflater inflater = activity.getLayoutInflater();
        if (inflater.getFactory2() != null) {
            return;
        }
        LayoutInflaterCompat.setFactory2(inflater, new LayoutInflater.Factory2() {
            @Override
            public View onCreateView(View parent, String name, Context viewContext, AttributeSet attrs) {
                View view = null;
                if (activity instanceof AppCompatActivity) {
                    view = ((AppCompatActivity) activity).getDelegate().createView(parent, name, viewContext, attrs);
                }
                GradientDrawable background = background(viewContext, attrs);
                if (background == null) {
                    return view;
                }
                if (view == null) {
                    view = create(inflater, name, attrs);
                }
                if (view != null) {
                    view.setBackground(background);
                }
                return view;
            }

            @Override
            public View onCreateView(String name, Context viewContext, AttributeSet attrs) {
                return onCreateView(null, name, viewContext, attrs);
            }
        });
    }

    private static View create(LayoutInflater inflater, String name, AttributeSet attrs) {
        try {
            if (name.indexOf('.') >= 0) {
                return inflater.createView(name, null, attrs);
            }
            for (String prefix : PREFIXES) {
                try {
                    return inflater.createView(name, prefix, attrs);
                } catch (ClassNotFoundException ignored) {
                    // try the next package
                }
            }
        } catch (ClassNotFoundException | InflateException e) {
            return null;
        }
        return null;
    }

    /** The drawable the bl_ attributes describe, or null when the tag has none. */
    private static GradientDrawable background(Context context, AttributeSet attrs) {
        int[] ids = new int[ATTRS.length];
        for (int i = 0; i < ATTRS.length; i++) {
            ids[i] = context.getResources().getIdentifier(ATTRS[i], "attr", context.getPackageName());
            if (ids[i] == 0) {
                return null;
            }
        }
        int[] sorted = ids.clone();
        Arrays.sort(sorted);
        TypedArray a = context.obtainStyledAttributes(attrs, sorted);
        try {
            boolean any = false;
            for (int i = 0; i < sorted.length; i++) {
                any |= a.hasValue(i);
            }
            if (!any) {
                return null;
            }
            GradientDrawable drawable = new GradientDrawable();
            int solid = Arrays.binarySearch(sorted, ids[0]);
            int radius = Arrays.binarySearch(sorted, ids[1]);
            int strokeWidth = Arrays.binarySearch(sorted, ids[2]);
            int strokeColor = Arrays.binarySearch(sorted, ids[3]);
            if (a.hasValue(solid)) {
                drawable.setColor(a.getColor(solid, 0));
            }
            if (a.hasValue(radius)) {
                drawable.setCornerRadius(a.getDimension(radius, 0));
            }
            if (a.hasValue(strokeWidth) || a.hasValue(strokeColor)) {
                drawable.setStroke(a.getDimensionPixelSize(strokeWidth, 1), a.getColor(strokeColor, 0));
            }
            return drawable;
        } finally {
            a.recycle();
        }
    }
}
