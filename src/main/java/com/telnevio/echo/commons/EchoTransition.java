/*
 * Static helpers for screen transitions and the soft keyboard. Each transition method hands one
 * enter and one exit animation resource to Activity.overridePendingTransition.
 * addOpenKeyboardListener resizes a footer view to match the on-screen keyboard's height.
 */
package com.telnevio.echo.commons;

import android.app.Activity;
import android.graphics.Rect;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.telnevio.echo.R;

public class EchoTransition {

    /**
     * overridePendingTransition affects only the transition about to start, so these belong right
     * after startActivity or finish.
     */
    public static void transitionInFromBottom(Activity activity) {
        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_slide_out_top);
    }

    public static void transitionOutToBottom(Activity activity) {
        activity.overridePendingTransition(R.anim.abc_slide_in_top, R.anim.abc_slide_out_bottom);
    }

    public static void transitionInFromRight(Activity activity) {
        activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    public static void transitionOutToRight(Activity activity) {
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }

    public static void transitionFlip(Activity activity) {
        activity.overridePendingTransition(R.anim.grow_from_middle, R.anim.shrink_to_middle);
    }

    /**
     * On every layout pass, measures the gap between the root view's height and the bottom of the
     * visible window frame. The footer takes that height when the gap exceeds 15% of the root,
     * otherwise 0. E.g. a 2000 px root with visible bottom 1200 gives 800 > 300, the new footer
     * height, while a 100 px gap leaves it at 0. rlFooter must carry RelativeLayout.LayoutParams
     * for the cast.
     */
    public static void addOpenKeyboardListener(final RelativeLayout rlScreen, final RelativeLayout rlFooter) {
        rlScreen.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Rect r = new Rect();
                        rlScreen.getWindowVisibleDisplayFrame(r);

                        int screenHeight = rlScreen.getRootView()
                                .getHeight();

                        // r.bottom is the position above soft keypad or device button.
                        // if keypad is shown, the r.bottom is smaller than that before.
                        int keypadHeight = screenHeight - r.bottom;


                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rlFooter.getLayoutParams();
                        if (keypadHeight > screenHeight * 0.15) { // 0.15 ratio is perhaps enough to determine keypad height.
                            // keyboard is opened
                            params.height = keypadHeight;
                        }
                        else {
                            params.height = 0;
                        }

                        rlFooter.setLayoutParams(params);
                        rlFooter.invalidate();
                    }
                });
    }
}
