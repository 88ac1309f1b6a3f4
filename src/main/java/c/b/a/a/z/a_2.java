/*
 * Configures a swipe-dismiss behavior to fade between 10% and 60% swipe distance, start-to-end
 * swipes only.
 */
package c.b.a.a.z;

import com.google.android.material.behavior.SwipeDismissBehavior;

public class a_2 {

    public a_2(SwipeDismissBehavior<?> behavior) {
        behavior.setStartAlphaSwipeDistance(0.1f);
        behavior.setEndAlphaSwipeDistance(0.6f);
        behavior.setSwipeDirection(0);
    }
}
