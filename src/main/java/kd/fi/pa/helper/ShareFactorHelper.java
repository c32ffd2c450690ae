/*
 * Builds share factor rows from a value function, whose JSON names a source entity, its period and
 * value fields, and its dimension fields. Every named field is first checked to exist on the
 * entity. Then one period's records are queried and summed per distinct combination of dimension
 * members. The result has one factor row per combination, in the order combinations first appear.
 */
package kd.fi.pa.helper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 分摊因子取数
 */
public class ShareFactorHelper {

    /**
     * 按取值函数取数：查询函数实体中该期间的数据，按维度成员组合汇总取值字段，生成 factorBill 的分摊因子分录行
     *
     * @param functionTag {"entity": 实体, "period": 期间字段, "dimensions": [维度字段], "value": 取值字段}
     */
    public static DynamicObjectCollection buildFactorFromFunction(DynamicObject factorBill, String functionTag, String factorType, Long period) {
        JSONObject function = JSON.parseObject(functionTag);
        String entity = function.getString("entity");
        String periodField = function.getString("period");
        String valueField = function.getString("value");
        List<String> dimensions = function.getJSONArray("dimensions").toJavaList(String.class);
        // Query fields are the dimensions followed by the period and value fields.
        List<String> fields = new ArrayList<>(dimensions);
        fields.add(periodField);
        fields.add(valueField);
        Map<String, ?> properties = EntityMetadataCache.getDataEntityType(entity).getProperties();
        for (String field : fields) {
            // Any field missing from the entity aborts before querying, with a message naming the
            // field and the entity.
            if (!properties.containsKey(field)) {
                throw new KDBizException(String.format(ResManager.loadKDString("取值函数的字段“%1$s”在“%2$s”中不存在。",
                        "ShareFactorHelper_0", "fi-pa-business"), field, entity));
            }
        }

        // Rows go into a new collection of the factor entry's type, not into factorBill's own
        // entry, which is left unchanged.
        DynamicObjectCollection factorData = new DynamicObjectCollection(
                factorBill.getDynamicObjectCollection("share_factor_entry").getDynamicObjectType());
        // Keyed by the JSON of member pks; the LinkedHashMap keeps rows in the order their
        // combinations first appear.
        Map<String, DynamicObject> factorRows = new LinkedHashMap<>();
        QFilter periodFilter = new QFilter(periodField, "=", period);
        for (DynamicObject row : QueryServiceHelper.query(entity, String.join(",", fields), new QFilter[] { periodFilter })) {
            Map<String, Object> numbers = new LinkedHashMap<>();
            Map<String, Object> pks = new LinkedHashMap<>();
            for (String dimension : dimensions) {
                Object member = row.get(dimension);
                // Base data members are recorded by number for display and by pk for grouping;
                // plain values serve as both.
                boolean basedata = member instanceof DynamicObject;
                numbers.put(dimension, basedata ? ((DynamicObject) member).getString("number") : member);
                pks.put(dimension, basedata ? ((DynamicObject) member).getPkValue() : member);
            }
            // Example: records (ORG01, X, 10), (ORG01, X, 5) and (ORG02, X, 7) give two rows,
            // valued 15 and 7. Each new row starts at zero, so the sum below always has a
            // BigDecimal to add to.
            DynamicObject factorRow = factorRows.computeIfAbsent(JSON.toJSONString(pks), key -> {
                DynamicObject newRow = factorData.addNew();
                newRow.set("dimensionjson_tag", JSON.toJSONString(numbers));
                newRow.set("value_pks_tag", key);
                newRow.set("factorvalue", BigDecimal.ZERO);
                return newRow;
            });
            Object value = row.get(valueField);
            // A null value still creates the combination's row but adds nothing. Other values are
            // converted to BigDecimal through their text form.
            if (value != null) {
                factorRow.set("factorvalue", ((BigDecimal) factorRow.get("factorvalue")).add(new BigDecimal(value.toString())));
            }
        }
        return factorData;
    }
}
