package y6;

import android.content.Context;
import android.os.Looper;

final class b_2
        extends s5.a_2.a_3 {
    b_2() {
    }

    @Override
    public final s5.a_2.f_2 a(Context context, Looper looper, v5.e_2 settings, Object object, s5.f_2.a_2 connectionListener, s5.f_2.b_2 failureListener) {
        a_2 options = (a_2)object;
        return new z6.a_2(context, looper, true, settings, z6.a_2.l0(settings), connectionListener, failureListener);
    }
}
