/*
 * Holds three int resource ids that are assigned in the static block, so other code reads them at
 * run time instead of inlining them.
 */
package app.resources;

public final class ResourceIds {

    public static final int resource0004;
    public static final int resource0103;
    public static final int resource010f;

    static {
        resource0004 = 0x7f0d0004;
        resource0103 = 0x7f0d0103;
        resource010f = 0x7f0d010f;
    }

}
