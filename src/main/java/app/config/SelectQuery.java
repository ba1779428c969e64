/*
 * Describes a general SELECT over a pool: distinct flag, columns, joins, selection with arguments,
 * grouping, having, ordering, limit, a single key and a list of keys. The constructor prefixes the
 * key column and adds the thingId condition, but only when there are no joins. The single key
 * enters the filter only through addKeyCondition, while the key list is merged on read by
 * buildSelection and getSelectionArgs. Selection and selectionArgs are the only mutable fields,
 * and only addKeyCondition changes them. A non-empty key also suppresses groupBy, having and
 * orderBy.
 */
package app.config;

import app.codec.StringUtils;
import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;
import java.util.List;
import sql.SqlUtils;

public class SelectQuery extends QueryBase {
	@SerializedName("thingId")
	private final Integer thingId;
	@SerializedName("key")
	private final String key;
	@SerializedName("distinct")
	private final Boolean distinct;
	@SerializedName("columns")
	private final String[] columns;
	@SerializedName("joins")
	private final String[] joins;
	@SerializedName("selection")
	private String selection;
	@SerializedName("selectionArgs")
	private String[] selectionArgs;
	@SerializedName("groupBy")
	private final String groupBy;
	@SerializedName("having")
	private final String having;
	@SerializedName("orderBy")
	private final String orderBy;
	@SerializedName("limit")
	private final String limit;
	@SerializedName("keys")
	private final String[] keys;

	/**
	 * Runs another query's stored fields, including its already-prefixed columns and extended
	 * selection, through the main constructor again.
	 */
	public SelectQuery(SelectQuery query) {
		this(query.applicationName,
				query.poolName,
				query.thingId,
				query.key,
				query.distinct,
				query.columns,
				query.joins,
				query.selection,
				query.selectionArgs,
				query.groupBy,
				query.having,
				query.orderBy,
				query.limit,
				query.keys);
	}

	/**
	 * Build a select query
	 *
	 * @param thingId id for Standardselect, null for Join select
	 * @param key string for key select or null for normal select
	 */
	public SelectQuery(
			String applicationName,
			String poolName,
			Integer thingId,
			String key,
			Boolean distinct,
			String[] columns,
			String[] joins,
			String selection,
			String[] selectionArgs,
			String groupBy,
			String having,
			String orderBy,
			String limit,
			String[] keys) {
		super(applicationName, poolName);
		this.thingId = thingId;
		this.key = key;
		this.distinct = distinct;
		// without joins the key column is put in front of the requested columns
		if (columns != null && joins == null) {
			// Example: columns ["a", "b"] without joins become [<quoted #key>, "a", "b"]. Null
			// columns stay null, and with joins the columns are kept exactly as given.
			List<String> args = new ArrayList<String>();
			args.add(SqlUtils.quote("#key"));
			for (String arg : columns) {
				args.add(arg);
			}
			this.columns = args.toArray(new String[] {});
		} else {
			this.columns = columns;
		}
		this.joins = joins;
		// With joins present, the selection and arguments pass through unchanged even if a thingId
		// is set.
		if (thingId != null && joins == null) {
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

			// Example: args ["x"] and thingId 7 become ["x", "7"], so the id matches the thingId
			// placeholder appended last.
			if (selectionArgs == null) {
				this.selectionArgs = new String[] {String.valueOf(thingId)};
			} else {
				List<String> args = new ArrayList<String>();
				for (String arg : selectionArgs) {
					args.add(arg);
				}
				args.add(String.valueOf(thingId));
				this.selectionArgs = args.toArray(new String[] {});
			}
		} else {
			this.selection = selection;
			this.selectionArgs = selectionArgs;
		}
		this.groupBy = groupBy;
		this.having = having;
		this.orderBy = orderBy;
		this.limit = limit;
		this.keys = keys;
	}

	/**
	 * If key is non-empty, this ANDs a quoted #key = ? onto the current selection and appends the
	 * key as the last argument. Otherwise both fields are written back unchanged. Example:
	 * selection "<quoted #thingId> = ?", args ["7"] and key "K" become "... AND <quoted #key> = ?"
	 * with args ["7", "K"]. Each call appends again, so calling it twice adds the condition twice.
	 */
	public void addKeyCondition() {
		String sel = this.selection;
		String[] selArgs = this.selectionArgs;
		if (!StringUtils.isEmpty(key)) {
			if (!StringUtils.isEmpty(sel)) {
				sel += " AND " + SqlUtils.quote("#key") + " = ?";
			} else {
				sel = SqlUtils.quote("#key") + " = ?";
			}
			if (selArgs == null) {
				selArgs = new String[] {key};
			} else {
				// The existing arguments are copied into an array one slot longer, and the key
				// goes in the final slot.
				String[] newArgs = new String[selArgs.length + 1];
				for (int i = 0; i < selArgs.length; i++) {
					newArgs[i] = selArgs[i];
				}
				newArgs[newArgs.length - 1] = key;
				selArgs = newArgs;
			}
		}
		this.selection=sel;
		this.selectionArgs=selArgs;
	}

	public String[] getColumns() {
		return columns;
	}

	public Boolean getDistinct() {
		// A null distinct flag is reported as false.
		return distinct != null ? distinct : false;
	}

	public String getGroupBy() {
		// Grouping is dropped when a key is set; getHaving and getOrderBy below apply the same
		// rule.
		return StringUtils.isEmpty(key) ? groupBy : null;
	}

	public String getHaving() {
		return StringUtils.isEmpty(key) ? having : null;
	}

	public String[] getJoins() {
		return joins;
	}

	public String getKey() {
		return key;
	}

	/**
	 * Returns null for a null or empty limit, and the unchanged text when it has no " OFFSET ".
	 * Otherwise the whole text is upper-cased and rewritten as offset then count. Example: "10
	 * offset 20" becomes "10 OFFSET 20", then "10,20", and is returned as "20,10".
	 */
	public String getLimit() {
		if (StringUtils.isEmpty(limit)) {
			return null;
		}

		if (limit.toUpperCase().contains(" OFFSET ")) {
			String[] parts = limit.toUpperCase().replace(" OFFSET ", ",").split(",");
			// Any split that does not give exactly two parts returns null, for example "10 OFFSET
			// 20 OFFSET 5" or "1,2 OFFSET 3".
			if (parts.length == 2) {
				return parts[1] + "," + parts[0];
			} else {
				return null;
			}
		} else {
			return limit;
		}

	}

	public String getOrderBy() {
		return StringUtils.isEmpty(key) ? orderBy : null;
	}

	/**
	 * Example: selection "a = ?" and keys ["k1", "k2"] give "a = ? AND <quoted #key> IN (?, ?)".
	 * With null or empty keys, the stored selection, including any addKeyCondition result, is
	 * returned.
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
	 * Stored arguments come first, then the keys, matching the placeholder order from
	 * buildSelection. A new array is built only when keys exist; otherwise the stored array itself
	 * is returned.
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

	public boolean hasJoins() {
		return joins != null;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("[");
		sb.append("applicationname=");
		sb.append(getApplicationName());
		sb.append(", poolname=");
		sb.append(getPoolName());
		sb.append(", thingId=");
		sb.append(getThingId());
		sb.append(", key=");
		sb.append(getKey());
		sb.append(", distinct=");
		sb.append(getDistinct());
		sb.append(", columns=");
		sb.append(StringUtils.join(getColumns()));
		sb.append(", joins=");
		sb.append(StringUtils.join(getJoins()));
		sb.append(", selection=");
		sb.append(buildSelection());
		sb.append(", selectionArgs=");
		sb.append(StringUtils.join(getSelectionArgs()));
		sb.append(", groupBy=");
		sb.append(getGroupBy());
		sb.append(", having=");
		sb.append(getHaving());
		sb.append(", orderBy=");
		sb.append(getOrderBy());
		sb.append(", limit=");
		sb.append(getLimit());
		sb.append("]");
		return sb.toString();
	}
}
