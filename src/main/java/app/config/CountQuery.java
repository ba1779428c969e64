/*
 * Describes a row-count query over one pool's business-object table and renders it as SQL. When a
 * thingId is given, the constructor ANDs a quoted #thingId = ? condition onto the selection and
 * appends the id as the last argument, keeping placeholders and arguments in step. buildSql counts
 * rows of the table picked by pool and app id, adds any joins, and filters only by the where text
 * passed to it, not by the stored selection.
 */
package app.config;

import app.codec.StringUtils;
import com.google.gson.annotations.SerializedName;
import db.schema.BusinessObjectEntrySchema;
import java.util.ArrayList;
import java.util.List;
import sql.SqlUtils;

public class CountQuery extends QueryBase {
	@SerializedName("thingId")
	private final Integer thingId;
	@SerializedName("joins")
	private final String[] joins;
	@SerializedName("selection")
	private final String selection;
	@SerializedName("selectionArgs")
	private final String[] selectionArgs;

	public CountQuery(String applicationName, String poolName, Integer thingId, String selection, String[] selectionArgs, String[] joins) {
		super(applicationName, poolName);
		this.thingId = thingId;
		this.joins = joins;

		// Without a thingId, the selection and its arguments are kept exactly as given, including
		// null.
		if (thingId == null) {
			this.selection = selection;
			this.selectionArgs = selectionArgs;
		} else {
			// Example: selection "a = ?" with args ["x"] and thingId 7 becomes "a = ? AND <quoted
			// #thingId> = ?" with args ["x", "7"]; an empty selection yields just the thingId
			// condition.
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
	}

	public String[] getJoins() {
		return joins;
	}

	public String getSelection() {
		return selection;
	}

	public String[] getSelectionArgs() {
		return selectionArgs;
	}

	public Integer getThingId() {
		return thingId;
	}

	public boolean hasJoins() {
		return joins != null;
	}

	public String buildSql(Integer appId, Integer poolId, String extractedBusinessLogic) {
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT COUNT(*)");
		sb.append(" FROM ");
		sb.append(SqlUtils.quote(BusinessObjectEntrySchema.tableName(poolId, appId)));
		// Each join is followed by a space, so joins ["JOIN a", "JOIN b"] add " JOIN a JOIN b "
		// after the table name.
		if (hasJoins() && joins != null) {
			sb.append(" ");
			StringBuilder joinSql = new StringBuilder();
			for (String join : joins) {
				joinSql.append(join);
				joinSql.append(" ");
			}
			sb.append(joinSql.toString());
		}
		// A null or empty where text leaves out the WHERE clause, so every row of the table and
		// its joins is counted.
		if (!StringUtils.isEmpty(extractedBusinessLogic)) {
			sb.append(" WHERE ");
			sb.append(extractedBusinessLogic);
		}
		return sb.toString();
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
		sb.append(", selection=");
		sb.append(getSelection());
		sb.append(", selectionArgs=");
		// Arrays are appended as plain objects, so their identity strings appear rather than their
		// elements.
		sb.append((Object) getSelectionArgs());
		sb.append(", joins=");
		sb.append((Object) getJoins());
		sb.append("]");
		return sb.toString();
	}
}
