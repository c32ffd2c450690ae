/*
 * Wraps an analysis model's dimension entry, collecting each row's dimension in entry order, and
 * answers lookups by dimension type code.
 */
package kd.fi.pa.model.anamodel;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 分析模型的维度：维度类型 1 组织，2 期间，0 其他
 */
public class AnalysisModelDimension {
    private static final String DIM_TYPE_ORG = "1";
    private static final String DIM_TYPE_PERIOD = "2";

    /**
     * Dimension objects in entry order; every lookup scans this list.
     */
    private final List<DynamicObject> dimensions = new ArrayList<>(8);

    public AnalysisModelDimension(DynamicObject model) {
        for (DynamicObject row : model.getDynamicObjectCollection("dimensionentry")) {
            dimensions.add(row.getDynamicObject("dimension"));
        }
    }

    /**
     * 除期间外各维度的编码
     */
    public List<String> getDimensionNumberList() {
        List<String> numbers = new ArrayList<>(dimensions.size());
        for (DynamicObject dimension : dimensions) {
            // Organisation and other types are kept, and only type "2" is skipped. A model with
            // org, period and project dimensions gives org, project.
            if (!DIM_TYPE_PERIOD.equals(dimension.getString("dimtype"))) {
                numbers.add(dimension.getString("number"));
            }
        }
        return numbers;
    }

    public Dimension getPeriodDim() {
        return getDimByType(DIM_TYPE_PERIOD);
    }

    public Dimension getOrgDim() {
        return getDimByType(DIM_TYPE_ORG);
    }

    private Dimension getDimByType(String dimType) {
        for (DynamicObject dimension : dimensions) {
            // The first dimension of the type is returned; if none matches, the result is null.
            if (dimType.equals(dimension.getString("dimtype"))) {
                return new Dimension(dimension);
            }
        }
        return null;
    }
}
