/*
 * Static registry that pairs each of the two Api objects with its client builder and ClientKey,
 * plus Scope objects for profile and email.
 */
package y6;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.signin.internal.SignInClientImpl;

public final class e_2 {
    public static final Api.ClientKey<SignInClientImpl> a = new Api.ClientKey<>();
    public static final Api.ClientKey<SignInClientImpl> b = new Api.ClientKey<>();
    public static final Api.AbstractClientBuilder<SignInClientImpl, a_2> c = new b_2();
    static final Api.AbstractClientBuilder<SignInClientImpl, d_2> d = new c_2();
    public static final Scope e = new Scope("profile");
    public static final Scope f = new Scope("email");
    /**
     * Static fields initialize in textual order, so a, b, c and d must stay declared above g and
     * h, or these constructors would receive null.
     */
    public static final Api<a_2> g = new Api<a_2>("SignIn.API", c, a);
    public static final Api<d_2> h = new Api<d_2>("SignIn.INTERNAL_API", d, b);
}
