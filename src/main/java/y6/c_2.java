package y6;

import android.content.Context;
import android.os.Looper;

final class c_2
        extends s5.a_2.a_3 {
    c_2() {
    }

    @Override
    public final s5.a_2.f_2 a(Context context, Looper looper, v5.e_2 settings, Object object, s5.f_2.a_2 connectionListener, s5.f_2.b_2 failureListener) {
        d_2 options = (d_2)object;
        int value = z6.a_2.M;
        throw null;
    }
}
