/*
 * Checks data adjustment bills against their analysis model. The model's column list is shared by
 * the checks: non-period dimensions first, then measures. It validates the keys of the stored
 * before-adjust JSON, and with a "_p" suffix it is compared to the stored after-adjust field keys.
 * Source data ids are gathered either from that JSON or from the bill's before-adjust rows, then
 * looked up in the model's detail entity. Ids no longer found there mark a bill or row as invalid.
 */
package kd.fi.pa.dataAdjust;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.pa.model.anamodel.AnalysisModelDimension;
import kd.fi.pa.model.anamodel.AnalysisModelTable;

/**
 * 调整补录单与分析模型的一致性
 */
public class DataAdjustUtils {
    private static final String SRC_DATA_ID = "srcdataid";
    private static final String ADJUST_JSON = "adjustjson_tag";

    /**
     * 调整后分录中组织维度的字段：组织维度编码 + "_p"
     */
    public static String getAdjustAfterOrgDimNumber(DynamicObject model) {
        // The model must have a dimension of type "1", since the number is read from whatever
        // getOrgDim returns. Example: an org dimension numbered "org" gives "org_p".
        return new AnalysisModelDimension(model).getOrgDim().getNumber() + "_p";
    }

    /**
     * 模型的列：除期间外的维度及度量
     */
    public static List<String> getModelColumns(DynamicObject model) {
        // A fresh list, so callers may append to it, as checkAdjustJsonDataRight does with
        // srcdataid. Dimensions come first in entry order, then measures in measure entry order.
        List<String> columns = new ArrayList<>(new AnalysisModelDimension(model).getDimensionNumberList());
        for (DynamicObject row : model.getDynamicObjectCollection("measureentry")) {
            columns.add(row.getString("measure"));
        }
        return columns;
    }

    /**
     * 调整前数据（adjustjson_tag）各行只含模型的列及 srcdataid 时为 true，为空时也为 true
     */
    public static boolean checkAdjustJsonDataRight(DynamicObject bill) {
        String adjustJson = bill.getString(ADJUST_JSON);
        if (StringUtils.isBlank(adjustJson)) {
            return true;
        }
        List<String> columns = getModelColumns(bill.getDynamicObject("analysismodel"));
        // Every JSON row carries its source id, so srcdataid must be an allowed key alongside the
        // model columns.
        columns.add(SRC_DATA_ID);
        // Only extra keys fail. With columns org and amount plus srcdataid, a row {org, srcdataid}
        // passes, while a row holding project fails. A JSON array with no rows passes.
        return JSON.parseArray(adjustJson, JSONObject.class).stream().allMatch(row -> columns.containsAll(row.keySet()));
    }

    /**
     * adjustjson_tag 中有源数据已不在模型明细里的单据编号
     */
    public static List<String> getJsonUnValidRowBillNo(DynamicObject[] bills) {
        List<String> billNos = new ArrayList<>(bills.length);
        for (DynamicObject bill : bills) {
            String adjustJson = bill.getString(ADJUST_JSON);
            // Bills without stored JSON are never reported.
            if (StringUtils.isBlank(adjustJson)) {
                continue;
            }
            Set<Long> srcDataIds = new HashSet<>();
            for (JSONObject row : JSON.parseArray(adjustJson, JSONObject.class)) {
                srcDataIds.add(row.getLong(SRC_DATA_ID));
            }
            // The bill number is listed once, however many of its ids are missing.
            if (!getMissingDataIds(bill.getDynamicObject("analysismodel"), srcDataIds).isEmpty()) {
                billNos.add(bill.getString("billno"));
            }
        }
        return billNos;
    }

    /**
     * 调整单调整前分录中源数据已不在模型明细里的 srcdataid
     */
    public static Set<Long> getUnValidDataId(Object[] pks) {
        Set<Long> unValidIds = new HashSet<>();
        // Ids from all bills are merged into one set, so the result does not say which bill an id
        // came from.
        for (DynamicObject bill : BusinessDataServiceHelper.loadFromCache(pks, "pa_dataadjust").values()) {
            Set<Long> srcDataIds = new HashSet<>();
            for (DynamicObject card : bill.getDynamicObjectCollection("summaryentry")) {
                for (DynamicObject row : card.getDynamicObjectCollection("beforeadjustentry")) {
                    srcDataIds.add(row.getLong(SRC_DATA_ID));
                }
            }
            unValidIds.addAll(getMissingDataIds(bill.getDynamicObject("analysismodel"), srcDataIds));
        }
        return unValidIds;
    }

    /**
     * Returns a copy of srcDataIds minus every id the detail entity still holds. For example, ids
     * {1, 2, 3} with only 2 found give {1, 3}. An empty input gives an empty result.
     */
    private static Set<Long> getMissingDataIds(DynamicObject model, Set<Long> srcDataIds) {
        Set<Long> missing = new HashSet<>(srcDataIds);
        // The detail entity is named per model, so each bill is checked against its own model's
        // table.
        String detailEntity = new AnalysisModelTable(model).buildDetailEntityNum();
        for (DynamicObject row : QueryServiceHelper.query(detailEntity, "id", new QFilter[] { new QFilter("id", "in", srcDataIds) })) {
            missing.remove(row.getLong("id"));
        }
        return missing;
    }

    /**
     * 调整后数据（pa_dataadjust_after）中有字段不是“模型列_p”的单据 pk，即单据保存后模型已改变
     */
    public static Set<Object> checkAnalysisModelInBillChanged(Object[] pks) {
        Set<Object> changed = new HashSet<>();
        for (DynamicObject bill : BusinessDataServiceHelper.loadFromCache(pks, "pa_dataadjust").values()) {
            List<String> fieldKeys = new ArrayList<>();
            // Expected field keys are the model's current columns with "_p", the same after-adjust
            // naming as getAdjustAfterOrgDimNumber.
            for (String column : getModelColumns(bill.getDynamicObject("analysismodel"))) {
                fieldKeys.add(column + "_p");
            }
            // Only the after rows stored for this bill are read, matched by billid.
            QFilter billFilter = new QFilter("billid", "=", bill.getPkValue());
            for (DynamicObject row : QueryServiceHelper.query("pa_dataadjust_after", "fieldkey", new QFilter[] { billFilter })) {
                // One unknown field key is enough, and the set keeps the pk once even when several
                // rows mismatch. Example: columns org and amount expect org_p and amount_p, so a
                // stored project_p marks the bill.
                if (!fieldKeys.contains(row.getString("fieldkey"))) {
                    changed.add(bill.getPkValue());
                }
            }
        }
        return changed;
    }
}
