package y6;

import com.google.android.gms.common.api.Scope;

public final class e_2 {
    /**
     * Separate client keys let both APIs below be registered side by side.
     */
    public static final s5.a_2.g_2<z6.a_2> a = new s5.a_2.g_2<>();
    public static final s5.a_2.g_2<z6.a_2> b = new s5.a_2.g_2<>();
    public static final s5.a_2.a_3<z6.a_2, a_2> c = new b_2();
    static final s5.a_2.a_3<z6.a_2, d_2> d = new c_2();
    /**
     * These scopes hold the standard OAuth scope names for profile and email.
     */
    public static final Scope e = new Scope("profile");
    public static final Scope f = new Scope("email");
    /**
     * The public API pairs builder c with key a; the internal one pairs d with b.
     */
    public static final s5.a_2<a_2> g = new s5.a_2<a_2>("SignIn.API", c, a);
    public static final s5.a_2<d_2> h = new s5.a_2<d_2>("SignIn.INTERNAL_API", d, b);
}
