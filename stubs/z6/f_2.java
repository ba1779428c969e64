// Stand-in for Play services' sign-in callbacks interface (com.google.android.gms.signin.internal;
// obfuscated in the library, so it keeps the tree's name): what a sign-in client reports to. No
// member is called.
package z6;

public interface f_2 {
}
