/*
 * Static helpers for a three-level Integer-keyed map of Long values and for text queries checked
 * against a column list. putNested creates missing inner maps on demand, and copyNested writes
 * through it; isWithinQuota reads the same shape. bindParameters rewrites a query string: it
 * normalizes quotes and the spacing around = and <>, fills each ? in order with an escaped
 * parameter, and turns literal values compared against BOOLEAN-typed columns into 1 or 0.
 * columnNames, checkColumn, checkColumns and validateColumnsInText compare names from conditions
 * or query text with the allowed columns and throw ClientException on a mismatch.
 */
package app.codec;

import app.config.ValueType;
import app.config.NamedField;

import sql.SqlUtils;

import com.ixlalix.operations.utils.ClientException;
import com.ixlalix.operations.utils.ClientExceptionCode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Utilities for business object table queries and quota maps.
 *
 */
public class TableUtils {
	
	/**
	 * This method puts values into a three level nested map (map<key1, map<key2, map<key3, value>>>)
	 * If something handed over here is null nothing will happen.
	 * @param map Nested map.
	 * @param key1 First lvl key.
	 * @param key2 Second lvl key.
	 * @param key3 Value key.
	 * @param value Value.
	 */
	public static void putNested(Map<Integer, Map<Integer, Map<Integer, Long>>> map, Integer key1, Integer key2, Integer key3, Long value) {
		// A null value is ignored like any other null argument, so an existing leaf is never
		// overwritten with null.
		if(map == null || key1 == null || key2 == null || key3 == null || value == null) {
			return; //Nothing to do here.
		}
		
		Map<Integer, Map<Integer, Long>> map2 = map.get(key1);
		
		// Missing inner levels are created as HashMaps and stored before descending, so a later
		// put under the same key1 or key2 reuses them.
		if(map2 == null) {
			map2 = new HashMap<Integer, Map<Integer, Long>>();
			map.put(key1, map2);
		}

		Map<Integer, Long> map3 = map2.get(key2);
		
		if(map3 == null) {
			map3 = new HashMap<Integer, Long>();
			map2.put(key2, map3);
		}
		
		map3.put(key3, value);		
	}

	/**
	 * True when the range [start, end) has no letter, digit or underscore directly before or after
	 * it; e.g. in "a flag=1", "flag" at 2..6 is whole, but inside "myflag" it is not.
	 */
	private static boolean isWholeWord(String text, int start, int end) {
		return (start == 0 || !(Character.isLetterOrDigit(text.charAt(start - 1)) || text.charAt(start - 1) == '_'))
				&& (end >= text.length() || !(Character.isLetterOrDigit(text.charAt(end)) || text.charAt(end) == '_'));
	}

	/**
	 * Maps the true spellings T, t, True, true, TRUE and 1, each bare or in double quotes, to 1;
	 * every other input, including the false spellings, yields 0.
	 */
	private static int toBooleanFlag(String boolValue) {
		if (boolValue.equals("T") || boolValue.equals("\"T\"") || boolValue.equals("\"True\"") || boolValue.equals("True") || boolValue.equals("\"true\"") || boolValue.equals("true") || boolValue.equals("\"TRUE\"") || boolValue.equals("TRUE") || boolValue.equals("\"t\"") || boolValue.equals("t") || boolValue.equals("\"1\"") || boolValue.equals("1")) {
			return 1;
		} else if (boolValue.equals("F") || boolValue.equals("\"F\"") || boolValue.equals("\"False\"") || boolValue.equals("False") || boolValue.equals("\"false\"") || boolValue.equals("false") || boolValue.equals("\"FALSE\"") || boolValue.equals("FALSE") || boolValue.equals("\"f\"") || boolValue.equals("f") || boolValue.equals("\"0\"") || boolValue.equals("0")) {
			return 0;
		}
		return 0;
	}
	
	/**
	 * Get a List of available column names for the given table description.
	 * @param cols The column descriptions to build the name list of.
	 * @return list of names.
	 */
	public static List<String> columnNames(List<NamedField> cols) {
		// The three fixed columns come first and pass through SqlUtils.escape, while field names
		// are added unescaped; a null list yields just the three fixed names.
		List<String> colsNames = new ArrayList<String>();
		/* set indexed columns column names including type */
		colsNames.add(SqlUtils.escape("#key"));
		colsNames.add(SqlUtils.escape("#value"));
		colsNames.add(SqlUtils.escape("#lastChange"));
		/* set not indexed columns column names including type */
		if(cols != null) {
			for (NamedField f : cols) {
				colsNames.add(f.getName());
			}
		}
		return colsNames;
	}
	
	public static boolean isWithinQuota(Map<Integer, Map<Integer, Map<Integer, Long>>> quota, Integer userId, Integer appId, Integer quotaSizeKey, Long currentQuotaSize) {
		// Any null identifier or size gives false, and a null or empty quota map gives true.
		if (userId == null || appId == null || quotaSizeKey == null || currentQuotaSize == null) {
			return false;    // Nope
		}          

		// Check whether quota is nil or there is no value for that path
		if (quota == null || quota.isEmpty()) {
			return true;    // Seems we're good
		} else {
			Map<Integer, Map<Integer, Long>> inner = quota.get(userId);
			if (inner != null) {
				Map<Integer, Long> innerInner = inner.get(appId);
				if (innerInner != null) {
					Long newQuotaSize = innerInner.get(quotaSizeKey);
					// Only a positive stored value above a positive current size fails; e.g.
					// current 5 with stored 10 gives false, current 10 with stored 5 gives true.
					// Any missing level also ends in true.
					if (newQuotaSize != null && currentQuotaSize > 0 && newQuotaSize > 0 && currentQuotaSize < newQuotaSize) {
						return false;    // Stored quota is larger than the current one.
					}
				}
			}
		}

		// Default success
		return true;
	}
	
	/**
	 * Every leaf of sourceMap goes through putNested, so destMap only ever gains freshly created
	 * inner maps and values at matching keys are replaced. sourceMap must not be null.
	 */
	public static void copyNested(Map<Integer, Map<Integer, Map<Integer, Long>>> destMap, Map<Integer, Map<Integer, Map<Integer, Long>>> sourceMap) {
		for (Map.Entry<Integer, Map<Integer, Map<Integer, Long>>> firstLevelEntry : sourceMap.entrySet()) {
			Integer first_key = firstLevelEntry.getKey();
			for (Map.Entry<Integer, Map<Integer, Long>> secondLevelEntry : firstLevelEntry.getValue().entrySet()) {
				Integer scnd_key = secondLevelEntry.getKey();
				for (Map.Entry<Integer, Long> thirdLevelEntry : secondLevelEntry.getValue().entrySet()) {
					TableUtils.putNested(destMap, first_key, scnd_key, thirdLevelEntry.getKey(), thirdLevelEntry.getValue());
				}
			}
		}
	}

	/**
	 * Returns null for a null or empty query; colsNames must be non-null because its size is read
	 * first.
	 */
	public static String bindParameters(String query, String[] parameters, List<NamedField> colsNames) {
		if (StringUtils.isEmpty(query)) return null;

		List<String> boolTypeColumns = new ArrayList<String>();

		if (colsNames.size() > 0) {
			for (NamedField nm : colsNames) {
				if (nm.getDataType() == ValueType.BOOLEAN) {
					boolTypeColumns.add(nm.getName());
				}
			}
		}

		// Single quotes become double quotes and spaces around = and <> are dropped, so a column
		// name is the word right before a ? and a value starts right after the operator; e.g.
		// "flag = 'true'" becomes "flag="true"".
		query = query.replace("\'", "\"")
				.replace("  =  ", "=")
				.replace("=  ", "=")
				.replace("  =", "=")
				.replace(" =  ", "=")
				.replace("  = ", "=")
				.replace(" = ", "=")
				.replace("= ", "=")
				.replace(" =", "=")
				.replace("  <>  ", "<>")
				.replace("<>  ", "<>")
				.replace("  <>", "<>")
				.replace(" <>  ", "<>")
				.replace("  <> ", "<>")
				.replace(" <> ", "<>")
				.replace("<> ", "<>")
				.replace(" <>", "<>");

		if (parameters != null && parameters.length > 0) {
			int searchFrom = 0;
			for (String parameter : parameters) {
				// Each parameter fills the next ? at or after searchFrom, which then moves past
				// the inserted text so a ? inside an escaped value is not replaced. Parameters
				// beyond the number of ? marks are ignored.
				if (query.indexOf("?", searchFrom) != -1) {
					int nextParamIndex = query.indexOf("?", searchFrom);
					if (nextParamIndex != -1) {
						String leftSide = query.substring(0, nextParamIndex);
						// The column name is the last space-separated word before the ?, with <, >
						// and = removed; e.g. "WHERE flag=?" gives "flag".
						String columnName = leftSide.split(" ")[leftSide.split(" ").length - 1].replaceAll("[<>[>=][<=][=][<][>]]", "");

						//required for bool usage
						if (boolTypeColumns.contains(columnName)) {
							parameter = "" + toBooleanFlag(parameter);
						}

						String escapedParameter = SqlUtils.escape(parameter);
						query = leftSide + escapedParameter + query.substring(nextParamIndex + 1);
						searchFrom = nextParamIndex + escapedParameter.length();
					}
				}
			}
		}

		//search for cols that have type bool
		if (boolTypeColumns.size() > 0) {
			// Second pass: after each occurrence of a BOOLEAN column name, the text up to the next
			// space, or an earlier ), is read as operator plus value. The value is replaced by 1
			// or 0; e.g. "flag="true") AND x" becomes "flag=1) AND x".
			for (String col : boolTypeColumns) {
				int nextSearchIndex;
				for (int index = query.indexOf(col, 0); index != -1; index = query.indexOf(col, nextSearchIndex)) {
					String leftSide = query.substring(index + col.length());
					String firstTextSinceSearchCol;
					if (leftSide.contains(" ")) {
						firstTextSinceSearchCol = leftSide.split(" ")[0];
					} else {
						firstTextSinceSearchCol = leftSide;
					}

					// commandIndex becomes the offset in leftSide just past = or <>, or -1 when
					// neither appears in the first word.
					int commandIndex = firstTextSinceSearchCol.indexOf("=");

					if (commandIndex == -1) { //didnt found a '='
						commandIndex = firstTextSinceSearchCol.indexOf("<>");
						if (commandIndex != -1) {
							commandIndex += 2;
						}
					} else {
						commandIndex += 1;
					}

					int endIndex = leftSide.indexOf(" ");
					int bracketIndex = leftSide.indexOf(")");
					// A ) ends the value only when it comes before the first space; with no space
					// and no ) the value runs to the end of the query.
					if (endIndex != -1 && bracketIndex > endIndex) {
						bracketIndex = -1;
					}

					if (bracketIndex != -1) {
						endIndex = bracketIndex;
					} else if (endIndex == -1) {
						endIndex = leftSide.length();
					}

					// Rewrites only when an operator was found, the value is non-empty and the
					// name is a whole word, so a column named flag leaves myflag=... alone.
					if (commandIndex != -1 && endIndex > commandIndex && isWholeWord(query, index, index + col.length())) {
						String boolValue = leftSide.substring(commandIndex, endIndex);

						int i = toBooleanFlag(boolValue);

						// nextSearchIndex is taken before the rest is appended, so scanning
						// resumes right after the inserted digit.
						query = query.substring(0, index + col.length() + commandIndex) + "" + i;
						nextSearchIndex = query.length();
						query += leftSide.substring(endIndex);
					} else {
						// Moving past the name keeps the loop advancing when nothing is rewritten.
						nextSearchIndex = index + col.length();
					}
				}
			}
		}

		return query;
	}
	
	/**
	 * Case-sensitive membership test; appId and userId only go into the exception message.
	 */
	public static void checkColumn(final String columnName, final List<String> columnNames, final Integer appId, final Integer userId) throws ClientException {
		  if (!columnNames.contains(columnName)) {
		    throw new ClientException(
		        ClientExceptionCode.BOUtilsInvalidColumnNameError,
		        columnName + " is not a valid column of the BusinessObjectEntry table. (ApplicationId: " + appId + ", poolId: " + userId + ")",
		        LogTags.of("BOUtils"),
		        null);
		  }
		}

	/**
	 * A null array passes, and the first unknown entry stops the loop with its exception.
	 */
	public static void checkColumns(final String[] conditionArray, final List<String> columnNames, final Integer appId, final Integer userId) throws ClientException {
		if (conditionArray != null) {
			for (String condition : conditionArray) {
				checkColumn(condition, columnNames, appId, userId);
			}
		}
	}

	/**
	 * Each field name is searched case-insensitively, and a whole-word match whose case differs
	 * from the declared name throws; e.g. field Price against "price>3". Exact-case matches pass,
	 * and words that are not field names are not checked.
	 */
	public static void validateColumnsInText(String query, List<NamedField> fieldList, Integer applicationId, Integer certificationsId) throws ClientException {
		if (StringUtils.isEmpty(query) || fieldList == null) return;

		int index = -1;

		String modified = query.toLowerCase();

		for (NamedField col : fieldList) {
			String search = col.getName().toLowerCase();

			index = modified.indexOf(search, 0);
			while(index != -1) {
				String realSpecialMatch = query.substring(index, index + search.length());

				//if search and found do not match in case, the column name is written wrongly
				if (!col.getName().equals(realSpecialMatch) && isWholeWord(modified, index, index + search.length())) {
					throw new ClientException(
							ClientExceptionCode.BOUtilsInvalidColumnNameError,
							realSpecialMatch + " is not a valid column of the BusinessObjectEntry table. (ApplicationId: " + applicationId + ", poolId: " + certificationsId + ")",
							LogTags.of("BOUtils"),
							null);
				}

				//search next SPACE in the query for current operator
				index = modified.indexOf(" ", index + search.length());

				//search for more occurrences
				if (index != -1) {
					// After a match the search resumes at the next space, so a second occurrence
					// inside the same word is skipped; when no space follows, scanning for this
					// field stops.
					index = modified.indexOf(search, index);
				}
			}
		}
		return;
	}
}
