/*
 * Wraps one dimension record and exposes its number, which callers use as a field name on model
 * data.
 */
package kd.fi.pa.model.anamodel;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 分析模型的一个维度
 */
public class Dimension {
    private final DynamicObject dimension;

    public Dimension(DynamicObject dimension) {
        this.dimension = dimension;
    }

    public String getNumber() {
        return dimension.getString("number");
    }
}
