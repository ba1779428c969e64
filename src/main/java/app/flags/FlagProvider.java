package app.flags;

/**
 * The flag provider service's interface ("com.google.android.gms.flags.IFlagProvider"), reached
 * through FlagProviderProxy; none of its calls are made here.
 */
interface FlagProvider {
}
