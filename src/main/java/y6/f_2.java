package y6;

/**
 * Client contract adding a callbacks entry point and a no-argument operation.
 */
public interface f_2
        extends s5.a_2.f_2 {
    public void l(z6.f_2 callbacks);

    public void o();
}
