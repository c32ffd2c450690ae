/*
 * Reads a data adjustment type's settings for one analysis model. Both public methods find the
 * type's entry row for the given model. One turns that row's JSON condition into a query filter,
 * and the other wraps its condition description.
 */
package kd.fi.pa.helper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 调整事项类型
 */
public class DataAdjustTypeHelper {

    /**
     * 类型中该模型的数据范围：条件各项以“且”连接，字段前加 prefix；没有该模型的配置或条件时为 null
     */
    public static QFilter getConditionQFilter(String prefix, Long adjustTypeId, Long analModelId) {
        DynamicObject modelRow = getModelRow(adjustTypeId, analModelId);
        String condition = modelRow == null ? null : modelRow.getString("condition");
        if (StringUtils.isBlank(condition)) {
            return null;
        }
        // Items are joined left to right with "and". An empty JSON array leaves the loop unrun and
        // returns null. Example: prefix "a." with field "org.number" gives a filter on
        // "a.org.number".
        QFilter filter = null;
        for (JSONObject item : JSON.parseArray(condition, JSONObject.class)) {
            QFilter itemFilter = new QFilter(prefix + item.getString("field"), item.getString("cp"), item.get("value"));
            filter = filter == null ? itemFilter : filter.and(itemFilter);
        }
        return filter;
    }

    /**
     * 类型中该模型的配置，没有时为空配置
     */
    public static ModelSetting queryModelSetting(Long adjustTypeId, Long analModelId) {
        DynamicObject modelRow = getModelRow(adjustTypeId, analModelId);
        // No matching row yields an empty description rather than null.
        return new ModelSetting(modelRow == null ? "" : modelRow.getString("conditiondesc"));
    }

    private static DynamicObject getModelRow(Long adjustTypeId, Long analModelId) {
        // The type is read through the cache. A missing type gives null, and so no setting for any
        // model.
        DynamicObject adjustType = BusinessDataServiceHelper.loadSingleFromCache(adjustTypeId, "pa_dataadjusttype");
        if (adjustType != null) {
            for (DynamicObject row : adjustType.getDynamicObjectCollection("entryentity")) {
                // If the model appears in more than one row, the first such row wins.
                if (row.getLong("analysismodel_id") == analModelId) {
                    return row;
                }
            }
        }
        return null;
    }

    /**
     * 调整事项类型对一个分析模型的配置
     */
    public static class ModelSetting {
        /**
         * The row's conditiondesc text, or empty when the type has no row for the model.
         */
        private final String checkConditionDesc;

        public ModelSetting(String checkConditionDesc) {
            this.checkConditionDesc = checkConditionDesc;
        }

        public String getCheckConditionDesc() {
            return checkConditionDesc;
        }
    }
}
