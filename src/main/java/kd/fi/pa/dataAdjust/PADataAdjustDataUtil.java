/*
 * Maintains the data behind data adjustment bills. It removes the after-adjust rows stored under
 * given bills, and turns a bill's cards into unsaved detail records of its analysis model.
 */
package kd.fi.pa.dataAdjust;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.fi.pa.model.anamodel.AnalysisModelDimension;
import kd.fi.pa.model.anamodel.AnalysisModelTable;

/**
 * 调整补录单数据
 */
public class PADataAdjustDataUtil {

    /**
     * 删除调整单的子单据数据（pa_dataadjust_after）
     */
    public static void deleteSubEntryData(Long[] pks) {
        // Rows are matched on billid, the same key DataAdjustUtils uses to read them.
        DeleteServiceHelper.delete("pa_dataadjust_after", new QFilter[] { new QFilter("billid", "in", pks) });
    }

    /**
     * 将调整单的调整前、调整后分录行转为模型明细数据：各列取分录中加后缀 _b 或 _p 的字段，期间取单据的期间
     */
    public static List<DynamicObject> createAnalysisModelData(Object billPk) {
        // Loads from the database rather than the cache, so the bill's saved state is what gets
        // converted.
        DynamicObject bill = BusinessDataServiceHelper.loadSingle(billPk, "pa_dataadjust");
        DynamicObject model = bill.getDynamicObject("analysismodel");
        String detailEntity = new AnalysisModelTable(model).buildDetailEntityNum();
        String periodNumber = new AnalysisModelDimension(model).getPeriodDim().getNumber();
        List<String> columns = DataAdjustUtils.getModelColumns(model);
        // Each pair names an entry under a card and the suffix its field names carry. Before rows
        // are emitted ahead of after rows within each card.
        String[][] entries = { { "beforeadjustentry", "_b" }, { "afteradjustentry", "_p" } };

        List<DynamicObject> modelData = new ArrayList<>(16);
        for (DynamicObject card : bill.getDynamicObjectCollection("summaryentry")) {
            for (String[] entry : entries) {
                for (DynamicObject row : card.getDynamicObjectCollection(entry[0])) {
                    DynamicObject data = BusinessDataServiceHelper.newDynamicObject(detailEntity);
                    for (String column : columns) {
                        // Example: with columns org and amount, a before row gives org from org_b
                        // and amount from amount_b.
                        data.set(column, row.get(column + entry[1]));
                    }
                    // The period is not among the model columns, so it is set separately, from the
                    // bill's own period, on every record.
                    data.set(periodNumber, bill.get("period"));
                    modelData.add(data);
                }
            }
        }
        // The records are new objects of the detail entity and are not saved here.
        return modelData;
    }
}
