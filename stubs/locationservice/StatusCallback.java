// Stand-in for play-services-location's internal status callback interface (obfuscated in the
// library, so it keeps the tree's name): the location service reports a call's result to it.
package locationservice;

public interface StatusCallback {
    void onResult(StatusResult result);
}
