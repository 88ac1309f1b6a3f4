package c.b.a.a.z;

import com.google.android.material.behavior.SwipeDismissBehavior;

/**
 * Constructing this only resets the given behavior's fields; it keeps no reference to it.
 */
public class a_2 {

    public a_2(SwipeDismissBehavior<?> behavior) {
        behavior.e_2 = SwipeDismissBehavior.C(0.0f, 0.1f, 1.0f);
        behavior.f = SwipeDismissBehavior.C(0.0f, 0.6f, 1.0f);
        behavior.c_4 = 0;
    }
}
