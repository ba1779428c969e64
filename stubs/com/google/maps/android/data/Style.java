// Stand-in for android-maps-utils' Style (com.google.maps.android.data.Style): the base of the
// shape styles; no member is called.
package com.google.maps.android.data;

public abstract class Style {
}
