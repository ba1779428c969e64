package app.codec;

import java.util.Arrays;
import java.util.List;

/**
 * Builds the tag list that OpsLogger and ClientException take.
 */
public class LogTags {
	public static List<String> of(String... tags) {
		// The list is fixed-size and backed by the array, so adding to it throws.
		return Arrays.asList(tags);
	}
}
