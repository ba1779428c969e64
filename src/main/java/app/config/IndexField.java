/*
 * One field of a business index: the field id it sorts on and whether the order is ascending.
 */
package app.config;

public class IndexField {

    private Short fieldId;
    private boolean orderAsc;

    public IndexField(Short fieldId, boolean orderAsc) {
        this.fieldId = fieldId;
        this.orderAsc = orderAsc;
    }

    public Short getFieldId() {
        return fieldId;
    }

    public boolean isOrderAsc() {
        return orderAsc;
    }
}
