/*
 * Answers whether a period is closed for a model and organisation. One filter set serves both the
 * check here and the deletion in PeriodCtrlExecutor.
 */
package kd.fi.pa.servicehelper;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 期间服务
 */
public class PeriodServiceHelper {

    /**
     * 期间对该模型和组织是否打开：没有关闭记录即为打开
     */
    public static boolean checkSingle(Long modelId, Long orgId, Long periodId) {
        // Open means the query finds no closed record.
        return QueryServiceHelper.query("pa_closedperiod", "id", closedPeriodFilters(modelId, orgId, periodId)).isEmpty();
    }

    /**
     * 模型、组织、期间的关闭记录
     */
    public static QFilter[] closedPeriodFilters(Long modelId, Long orgId, Long periodId) {
        // The three conditions apply together, so a record counts only when model, organisation
        // and period all match.
        return new QFilter[] { new QFilter("analysismodel", "=", modelId), new QFilter("org", "=", orgId),
                new QFilter("period", "=", periodId) };
    }
}
