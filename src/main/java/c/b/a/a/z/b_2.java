/*
 * Callback pair for a view attaching to and detaching from a window.
 */
package c.b.a.a.z;

import android.view.View;

public interface b_2 {
    void onViewAttachedToWindow(View v);

    void onViewDetachedFromWindow(View v);
}
