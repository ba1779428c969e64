// Stand-in for play-services-location's internal status callback stub (obfuscated in the library,
// so it keeps the tree's name): the base that receiving callbacks extend.
package locationservice;

public abstract class StatusCallbackStub implements StatusCallback {
}
