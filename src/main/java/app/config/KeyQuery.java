/*
 * Describes a query filtered by an optional thingId and an optional list of keys, plus a select
 * function string stored as given. The constructor folds thingId into the selection and arguments,
 * appending its condition last. Keys stay separate and are merged only on read, by buildSelection
 * and getSelectionArgs. Those two must be used together: the key IN placeholders come after the
 * other conditions, and the keys come after the other arguments.
 */
package app.config;

import app.codec.StringUtils;
import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;
import java.util.List;
import sql.SqlUtils;

public class KeyQuery extends QueryBase {
	@SerializedName("thingId")
	private final Integer thingId;
	@SerializedName("selectFunction")
	private final String selectFunction;
	@SerializedName("selection")
	private final String selection;
	@SerializedName("selectionArgs")
	private final String[] selectionArgs;
	@SerializedName("keys")
	private final String[] keys;

	/**
	 * Builds a new query by passing another query's stored fields through the main constructor, so
	 * the thingId handling runs again on them.
	 */
	public KeyQuery(KeyQuery query) {
		this(query.applicationName, query.poolName, query.thingId, query.selectFunction, query.selection, query.selectionArgs, query.keys);
	}

	public KeyQuery(String applicationName, String poolName, Integer thingId, String selectFunction, String selection, String[] selectionArgs, String[] keys) {
		super(applicationName, poolName);
		this.thingId = thingId;
		this.selectFunction = selectFunction;
		if (thingId == null) {
			this.selection = selection;
			this.selectionArgs = selectionArgs;
		} else {
			// Example: selection "a = ?", args ["x"] and thingId 7 give "a = ? AND <quoted
			// #thingId> = ?" with args ["x", "7"]. A null thingId leaves both untouched.
			if (!StringUtils.isEmpty(selection)) {
				StringBuilder sb = new StringBuilder();
				sb.append(selection);
				sb.append(" AND ");
				sb.append(SqlUtils.quote("#thingId"));
				sb.append(" = ?");
				this.selection = sb.toString();
			} else {
				StringBuilder sb = new StringBuilder();
				sb.append(SqlUtils.quote("#thingId"));
				sb.append(" = ?");
				this.selection = sb.toString();
			}
			if (selectionArgs == null) {
				this.selectionArgs = new String[] { String.valueOf(thingId) };
			} else {
				List<String> args = new ArrayList<String>();
				for (String arg : selectionArgs) {
					args.add(arg);
				}
				args.add(String.valueOf(thingId));
				this.selectionArgs = args.toArray(new String[] {});
			}
		}
		this.keys = keys;
	}

	public String[] getKeys() {
		return keys;
	}

	public String getSelectFunction() {
		return selectFunction;
	}

	/**
	 * Example: selection "a = ?" and keys ["k1", "k2"] give "a = ? AND <quoted #key> IN (?, ?)".
	 * With no selection only the IN clause is returned; with null or empty keys the stored
	 * selection comes back unchanged.
	 */
	public String buildSelection() {
		if (keys != null && keys.length > 0) {
			StringBuilder sb = new StringBuilder();
			if (!StringUtils.isEmpty(selection)) {
				sb.append(selection);
			}
			if (sb.length() > 0) {
				sb.append(" AND ");
			}
			sb.append(SqlUtils.quote("#key"));
			sb.append(" IN (");
			// A comma separator follows every placeholder except the last, so three keys give "?,
			// ?, ?".
			for (int i = 0; i < keys.length; i++) {
				sb.append("?");
				if (i < keys.length - 1) {
					sb.append(", ");
				}
			}
			sb.append(")");
			return sb.toString();
		}
		return selection;
	}

	/**
	 * When keys exist, this builds a new array on each call: the stored arguments (if any) in
	 * order, then every key in order, matching the placeholders from buildSelection. Example: args
	 * ["x", "7"] and keys ["k1", "k2"] give ["x", "7", "k1", "k2"]. Without keys, the stored array
	 * itself is returned.
	 */
	public String[] getSelectionArgs() {
		if (keys != null && keys.length > 0) {
			List<String> args = new ArrayList<String>();
			if (selectionArgs != null) {
				for (String arg : selectionArgs) {
					args.add(arg);
				}
			}
			for (String k : keys) {
				args.add(k);
			}
			return args.toArray(new String[] {});
		}
		return selectionArgs;
	}

	public Integer getThingId() {
		return thingId;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("[");
		sb.append("applicationname=");
		sb.append(getApplicationName());
		sb.append("poolname=");
		sb.append(getPoolName());
		sb.append(" thingId=");
		sb.append(getThingId());
		sb.append(", selectFunction=");
		sb.append(getSelectFunction());
		sb.append(", selection=");
		// Shows the merged selection and arguments, as they would be used, rather than the stored
		// fields.
		sb.append(buildSelection());
		sb.append(", selectionArgs=");
		sb.append((Object) getSelectionArgs());
		sb.append(", keys=");
		sb.append((Object) getKeys());
		sb.append("]");
		return sb.toString();
	}
}
