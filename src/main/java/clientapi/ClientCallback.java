/*
 * Receives the outcome of a ClientApi.callMethod call: either the value invoke returned or an
 * error details string.
 */
package clientapi;

public interface ClientCallback {
	
	void onSuccess(Object result);
	
	void onError(String error);

}
