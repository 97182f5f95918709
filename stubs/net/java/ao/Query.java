/* Stand-in for the host's API (ActiveObjects): only the members this plugin calls. */
package net.java.ao;

import java.util.HashMap;
import java.util.Map;

/** A select query as values: fields, where clause with its parameters, order, limit and offset (-1 when unset). */
public class Query {
    private String fields;
    private boolean distinct;
    private Class<? extends RawEntity<?>> tableType;
    private String table;
    private String whereClause;
    private Object[] whereParams = new Object[0];
    private String orderClause;
    private String groupClause;
    private int limit = -1;
    private int offset = -1;
    private Map<Class<? extends RawEntity<?>>, String> joins = new HashMap<>();

    /**
     * This constructor takes only the field list, unlike the one in ActiveObjects, which also
     * takes a query type.
     */
    public Query(final String fields) {
        this.fields = fields;
    }

    public static Query select() {
        return select("*");
    }

    public static Query select(final String fields) {
        return new Query(fields);
    }

    public Query where(final String clause, final Object... params) {
        whereClause = clause;
        whereParams = null != params ? params : new Object[0];
        return this;
    }

    public Query order(final String clause) {
        orderClause = clause;
        return this;
    }

    public Query limit(final int limit) {
        this.limit = limit;
        return this;
    }

    public Query offset(final int offset) {
        this.offset = offset;
        return this;
    }

    public String[] getFields() {
        return fields.split(",");
    }

    public boolean isDistinct() {
        return distinct;
    }

    public void setDistinct(final boolean distinct) {
        this.distinct = distinct;
    }

    public Class<? extends RawEntity<?>> getTableType() {
        return tableType;
    }

    public void setTableType(final Class<? extends RawEntity<?>> tableType) {
        this.tableType = tableType;
    }

    public String getTable() {
        return table;
    }

    public void setTable(final String table) {
        this.table = table;
    }

    public String getWhereClause() {
        return whereClause;
    }

    public void setWhereClause(final String whereClause) {
        this.whereClause = whereClause;
    }

    public Object[] getWhereParams() {
        return whereParams;
    }

    public void setWhereParams(final Object[] whereParams) {
        this.whereParams = whereParams;
    }

    public String getOrderClause() {
        return orderClause;
    }

    public String getGroupClause() {
        return groupClause;
    }

    public void setGroupClause(final String groupClause) {
        this.groupClause = groupClause;
    }

    public int getLimit() {
        return limit;
    }

    public int getOffset() {
        return offset;
    }

    public Map<Class<? extends RawEntity<?>>, String> getJoins() {
        return joins;
    }

    public void setJoins(final Map<Class<? extends RawEntity<?>>, String> joins) {
        this.joins = joins;
    }
}
