package app.core;

import android.view.MotionEvent;
import android.view.View;

/** Lets a text field inside the scrolling form scroll its own text. */
public final class FormTouchListener implements View.OnTouchListener {
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // The parent may intercept again once the finger lifts; until then the field keeps the
        // gesture. Returning false lets the field handle the touch.
        view.getParent().requestDisallowInterceptTouchEvent(event.getAction() != MotionEvent.ACTION_UP);
        return false;
    }
}
