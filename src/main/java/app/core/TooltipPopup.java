/*
 * Holds either a tooltip window built from a Context or one of two sets of views, depending on the
 * constructor. The Context constructor inflates the tooltip layout, finds its message text, and
 * prepares window layout parameters, a Rect and two int[2] buffers. The other two constructors
 * only store the given views, reusing the same Object fields for them.
 */
package app.core;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.cylenex.drivesync.R;

public final class TooltipPopup {

    public final View view;

    public final TextView messageView;

    public final Object context;

    public final Object layoutParams;

    public final Object bounds;

    public final Object offset;

    public final Object location;

    /**
     * Here the fields do not hold what their names say: context gets the ConstraintLayout,
     * layoutParams the button, and bounds, offset and location three text views.
     */
    public TooltipPopup(ConstraintLayout constraintLayout, ImageView imageView, FloatingActionButton floatingActionButton, TextView textView, TextView secondTextView, TextView thirdTextView, TextView fourthTextView) {
        this.context = constraintLayout;
        this.view = imageView;
        this.layoutParams = floatingActionButton;
        this.messageView = textView;
        this.bounds = secondTextView;
        this.offset = thirdTextView;
        this.location = fourthTextView;
    }

    public TooltipPopup(Context context) {
        this.layoutParams = new WindowManager.LayoutParams();
        this.bounds = new Rect();
        this.offset = new int[2];
        this.location = new int[2];
        this.context = context;
        // The layout is inflated with no parent, so this constructor attaches the view to no
        // hierarchy.
        View content = LayoutInflater.from(context).inflate(R.layout.abc_tooltip, null);
        this.view = content;
        this.messageView = (TextView) content.findViewById(R.id.message);
        WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) this.layoutParams;
        layoutParams.setTitle(TooltipPopup.class.getSimpleName());
        layoutParams.packageName = context.getPackageName();
        // Window type, width, height, pixel format and flags are set from raw numbers, with the
        // class's simple name as window title.
        layoutParams.type = 1002;
        layoutParams.width = -2;
        layoutParams.height = -2;
        layoutParams.format = -3;
        layoutParams.windowAnimations = R.style.Animation_AppCompat_Tooltip;
        layoutParams.flags = 24;
    }

    /**
     * Another view set: context holds the first edit text, view its input layout, layoutParams the
     * button, and location the toolbar.
     */
    public TooltipPopup(CoordinatorLayout coordinatorLayout, TextInputEditText textInputEditText, TextInputLayout textInputLayout, Button button, TextInputEditText secondEditText, TextInputLayout secondInputLayout, TextView textView, MaterialToolbar materialToolbar) {
        this.context = textInputEditText;
        this.view = textInputLayout;
        this.layoutParams = button;
        this.bounds = secondEditText;
        this.offset = secondInputLayout;
        this.messageView = textView;
        this.location = materialToolbar;
    }
}
