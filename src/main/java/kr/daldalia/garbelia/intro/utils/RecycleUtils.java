package kr.daldalia.garbelia.intro.utils;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

/**
 * Frees a finished screen's view tree: drawables are detached from their views so their bitmaps
 * can be collected, and view groups drop their children.
 */
public class RecycleUtils {

    public static void recursiveRecycle(View root) {
        Drawable background = root.getBackground();
        if (background != null) {
            background.setCallback(null);
            root.setBackground(null);
        }

        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                recursiveRecycle(group.getChildAt(i));
            }
            // AdapterView does not support removeAllViews.
            if (!(root instanceof AdapterView)) {
                group.removeAllViews();
            }
        } else if (root instanceof ImageView) {
            ImageView imageView = (ImageView) root;
            Drawable drawable = imageView.getDrawable();
            if (drawable != null) {
                drawable.setCallback(null);
                imageView.setImageDrawable(null);
            }
        }
    }
}
