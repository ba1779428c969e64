/*
 * Holds a named business-object index and its ordered list of fields, each an IndexField giving a
 * field id and a sort direction.
 */
package app.config;

import java.util.List;

public class BusinessIndex {

    private String indexName;
    private List<IndexField> fields;

    public BusinessIndex(String indexName, List<IndexField> fields) {
        this.indexName = indexName;
        this.fields = fields;
    }

    public List<IndexField> getFields() {
        return fields;
    }

    public String getIndexName() {
        return indexName;
    }
}
