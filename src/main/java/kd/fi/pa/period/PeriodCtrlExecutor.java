/*
 * Closes or opens one period of an analysis model for each organisation listed on a period control
 * bill. Closing first checks, through PeriodServiceHelper, that no closed record exists, and then
 * saves one. Opening deletes the records matching the same filters. Each organisation gets its own
 * CheckResult in row order. Each close is saved on its own, so a failure for one organisation does
 * not undo another's.
 */
package kd.fi.pa.period;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.pa.period.enums.PAOptTypeEnum;
import kd.fi.pa.servicehelper.PeriodServiceHelper;

/**
 * 对期间控制所选的每个组织关闭或打开期间：关闭记为 pa_closedperiod 的一行，打开删除该行
 */
public class PeriodCtrlExecutor {
    private final DynamicObject ctrl;
    private final PAOptTypeEnum optType;

    public PeriodCtrlExecutor(DynamicObject ctrl, PAOptTypeEnum optType) {
        this.ctrl = ctrl;
        this.optType = optType;
    }

    public List<CheckResult> execute() {
        long modelId = ctrl.getLong("analysismodel_id");
        DynamicObject period = ctrl.getDynamicObject("closeperiod");
        // The period and organisation pks are cast to Long, the type the filters and checks take.
        Long periodId = (Long) period.getPkValue();
        List<CheckResult> results = new ArrayList<>(8);
        for (DynamicObject row : ctrl.getDynamicObjectCollection("mulorg")) {
            DynamicObject org = row.getDynamicObject("fbasedataid");
            Long orgId = (Long) org.getPkValue();
            boolean done;
            String msg;
            if (optType == PAOptTypeEnum.CLOSE) {
                // True means no closed record exists yet, so the close goes ahead. False means the
                // period is already closed and nothing is saved.
                done = PeriodServiceHelper.checkSingle(modelId, orgId, periodId);
                if (done) {
                    DynamicObject closed = BusinessDataServiceHelper.newDynamicObject("pa_closedperiod");
                    closed.set("analysismodel", ctrl.getDynamicObject("analysismodel"));
                    closed.set("org", org);
                    closed.set("period", period);
                    SaveServiceHelper.save(new DynamicObject[] { closed });
                }
                msg = ResManager.loadKDString("组织“%1$s”的期间“%2$s”已关闭，不能重复关闭。", "PeriodCtrlExecutor_0", "fi-pa-business");
            } else {
                // Success means at least one record was removed; zero means the period was not
                // closed for this organisation.
                done = DeleteServiceHelper.delete("pa_closedperiod", PeriodServiceHelper.closedPeriodFilters(modelId, orgId, periodId)) > 0;
                msg = ResManager.loadKDString("组织“%1$s”的期间“%2$s”未关闭，无法打开。", "PeriodCtrlExecutor_1", "fi-pa-business");
            }
            // The message is formatted only on failure, with the organisation number and period
            // name filling its two placeholders.
            results.add(new CheckResult(done, done ? "" : String.format(msg, org.getString("number"), period.getString("name"))));
        }
        return results;
    }
}
