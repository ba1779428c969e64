/*
 * Options type for e_2.h; equals and hashCode each throw NullPointerException through throw null.
 */
package y6;

import com.google.android.gms.common.api.Api;

public final class d_2
        implements Api.ApiOptions {

    public final boolean equals(Object object) {
        throw null;
    }

    public final int hashCode() {
        throw null;
    }
}
