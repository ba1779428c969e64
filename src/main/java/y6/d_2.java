package y6;

public final class d_2
        implements s5.a_2.d_2 {

    /**
     * Both equals and hashCode always throw, so d_2 cannot serve as a hash key.
     */
    public final boolean equals(Object object) {
        throw null;
    }

    public final int hashCode() {
        throw null;
    }
}
