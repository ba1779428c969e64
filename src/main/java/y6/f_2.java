/*
 * Extends Api.Client with two more methods: l, which takes a z6.f_2, and o, which takes nothing.
 */
package y6;

import com.google.android.gms.common.api.Api;

public interface f_2
        extends Api.Client {
    public void l(z6.f_2 callbacks);

    public void o();
}
