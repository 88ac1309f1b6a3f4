/*
 * Callback taking a view with its left, top, right and bottom edges.
 */
package c.b.a.a.z;

import android.view.View;

public interface c_2 {
    void a(View v, int left, int top, int right, int bottom);
}
