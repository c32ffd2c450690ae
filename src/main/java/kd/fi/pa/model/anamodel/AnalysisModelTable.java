/*
 * Derives storage names from an analysis model's number.
 */
package kd.fi.pa.model.anamodel;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 分析模型的数据表
 */
public class AnalysisModelTable {
    private final DynamicObject model;

    public AnalysisModelTable(DynamicObject model) {
        this.model = model;
    }

    /**
     * 模型明细数据的实体：pa_模型编码_detail
     */
    public String buildDetailEntityNum() {
        // Example: model number "M01" gives "pa_M01_detail".
        return "pa_" + model.getString("number") + "_detail";
    }
}
