package app.config;

import app.codec.StringUtils;

/**
 * Two ways of resolving a call, with codes 0 and 1, and a rule that chooses between them from a
 * listener name and a bundle name.
 */
public enum TargetType {

    CALLCOMPONENT(0),
    CALLTARGET(1);

    public final int code;

    TargetType(int code) {
        this.code = code;
    }

    public static TargetType resolveTargetType(String listenername, String bundlename) {
        // A bundle name takes precedence: ("l", "b") gives CALLCOMPONENT, ("l", empty) gives
        // CALLTARGET, and both empty throws IllegalArgumentException.
        if (!StringUtils.isEmpty(bundlename)) {
            return CALLCOMPONENT;
        } else if (!StringUtils.isEmpty(listenername)) {
            return CALLTARGET;
        } else {
            throw new IllegalArgumentException("resolveTargetType - listenername and bundlename may not both be empty.");
        }
    }
}
