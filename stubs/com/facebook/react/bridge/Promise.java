// Stand-in for React Native's Promise: the JavaScript promise a native method may settle. The
// callers here only pass it along, so it has no members.
package com.facebook.react.bridge;

public interface Promise {
}
