/*
 * Immutable version number split into major, minor and patch parts plus a tag string.
 */
package app.config;

public class VersionInfo {

    private final Integer minor;
    private final Integer major;
    private final String tag;
    private final Integer patch;

    /**
     * Arguments run minor, major, tag, patch rather than major first, so check the order at call
     * sites.
     */
    public VersionInfo(Integer minor, Integer major, String tag, Integer patch) {
        this.minor = minor;
        this.major = major;
        this.tag = tag;
        this.patch = patch;
    }

    public Integer getPatch() {
        return patch;
    }

    public Integer getMinor() {
        return minor;
    }

    public String getTag() {
        return tag;
    }

    public Integer getMajor() {
        return major;
    }
}
