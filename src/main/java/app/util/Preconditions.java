/*
 * Argument checks that return the checked value on success, so they can wrap an expression.
 * Failures throw with no message, or with String.valueOf of the given one.
 */
package app.util;

public final class Preconditions {
	public static <T> T requireNonNull(T reference) {
		if (reference == null)
			throw new NullPointerException();
		return reference;
	}

	public static int checkNonNegative(int value) {
		if (value < 0)
			throw new IllegalArgumentException();
		return value;
	}

	public static <T> T requireNonNullWithMessage(T reference, Object errorMessage) {
		if (reference == null)
			throw new NullPointerException(String.valueOf(errorMessage));
		return reference;
	}
}
