/* Stand-in for the host platform (kd.bos), not the platform itself: only the members this module calls. */
package kd.bos.algo;

public class Row {
    private final RowMeta rowMeta;
    private final Object[] values;

    Row(RowMeta rowMeta, Object[] values) {
        this.rowMeta = rowMeta;
        this.values = values;
    }

    public Integer getInteger(String name) {
        Object value = values[rowMeta.getFieldIndex(name)];
        return value == null ? null : ((Number) value).intValue();
    }
}
