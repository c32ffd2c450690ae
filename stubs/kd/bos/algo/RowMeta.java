/* Stand-in for the host platform (kd.bos), not the platform itself: only the members this module calls. */
package kd.bos.algo;

import java.util.Arrays;
import java.util.List;

public class RowMeta {
    private final List<Field> fields;

    public RowMeta(Field[] fields) {
        this.fields = Arrays.asList(fields);
    }

    public int getFieldCount() {
        return fields.size();
    }

    public Field getField(int index) {
        return fields.get(index);
    }

    public int getFieldIndex(String name) {
        for (int i = 0; i < fields.size(); i++) {
            if (fields.get(i).getName().equals(name)) {
                return i;
            }
        }
        throw new IllegalArgumentException("no field " + name);
    }
}
