// Stand-in for play-services-location's internal result of a location service call (obfuscated in
// the library, so it keeps the tree's name): it carries the call's Status.
package locationservice;

import com.google.android.gms.common.api.Status;

public interface StatusResult {
    Status getStatus();
}
