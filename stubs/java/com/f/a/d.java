// Replacement (stubs/) for the slide-to-close library: a swipe from the left edge slides the
// activity's content aside and, past a third of the width, closes the activity; the settings'
// colours tint the status bar.
package com.f.a;

import android.app.Activity;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.f.a.a.a_2;

public class d {

    public static void a(Activity activity, a_2 config) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View content = decor.getChildAt(0);
        decor.removeView(content);
        SlideLayout slideLayout = new SlideLayout(activity, config);
        slideLayout.addView(content);
        decor.addView(slideLayout);
        slideLayout.tint(config.primaryColor);
    }

    static class SlideLayout extends FrameLayout {
        private final Activity activity;
        private final a_2 config;
        private final float edge;
        private final int touchSlop;
        private boolean fromEdge;
        private float startX;

        SlideLayout(Activity activity, a_2 config) {
            super(activity);
            this.activity = activity;
            this.config = config;
            edge = 24 * getResources().getDisplayMetrics().density;
            touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
        }

        void tint(int color) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                activity.getWindow().setStatusBarColor(color);
            }
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                startX = event.getX();
                fromEdge = startX <= edge;
            }
            return fromEdge && event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getX() - startX > touchSlop;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (!fromEdge) {
                return false;
            }
            View content = getChildAt(0);
            float offset = Math.max(0, event.getX() - startX);
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    content.setTranslationX(offset);
                    tint(config.secondaryColor);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    fromEdge = false;
                    if (event.getActionMasked() == MotionEvent.ACTION_UP && offset > getWidth() / 3f) {
                        activity.finish();
                    } else {
                        content.setTranslationX(0);
                        tint(config.primaryColor);
                    }
                    break;
            }
            return true;
        }
    }
}
