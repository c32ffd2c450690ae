/*
 * Opens or closes a period for the selected control record. The direction comes from the "optkey"
 * operation variable: "closeperiod" means close, and any other value means open. For a close,
 * onAddValidators registers ClosePeriodValidator so its checks run before the transaction. After
 * the transaction, PeriodCtrlExecutor runs on the first data entity. Its CheckResult list becomes
 * the operation result: failures are shown as info-level messages, and a success message appears
 * only when nothing failed.
 */
package kd.fi.pa.opplugin.period;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.validate.ErrorLevel;
import kd.fi.pa.period.CheckResult;
import kd.fi.pa.period.PeriodCtrlExecutor;
import kd.fi.pa.period.enums.PAOptTypeEnum;
import kd.fi.pa.validator.ClosePeriodValidator;

public class PeriodCtrlOp extends AbstractOperationServicePlugIn {

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        String optKey = this.operateOption.getVariables().get("optkey");
        if ("closeperiod".equals(optKey)) {
            // 关闭校验
            e.addValidator(new ClosePeriodValidator());
        }
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        super.afterExecuteOperationTransaction(e);
        // 执行操作
        PAOptTypeEnum optType = PAOptTypeEnum.OPEN;
        String optKey = this.operateOption.getVariables().get("optkey");
        if ("closeperiod".equals(optKey)) {
            optType = PAOptTypeEnum.CLOSE;
        }
        // Only the first selected entity is given to the executor; any further entities are not
        // processed.
        DynamicObject presentObj = e.getDataEntities()[0];
        PeriodCtrlExecutor executor = new PeriodCtrlExecutor(presentObj, optType);
        List<CheckResult> results = executor.execute();

        // 统计结果
        this.operationResult.setBillCount(results.size());
        this.operationResult.setShowMessage(true);
        // Success starts false and is set back to true below only when no error info was recorded,
        // so a single failed check marks the whole operation unsuccessful.
        this.operationResult.setSuccess(false);

        for (CheckResult r : results) {
            if (!r.isSuccess()) {
                // 失败的，需要在提示中展示
                OperateErrorInfo operateError = new OperateErrorInfo();
                operateError.setMessage(r.getDescription());
                operateError.setLevel(ErrorLevel.Info);
                this.operationResult.addErrorInfo(operateError);
            } else {
                operationResult.getSuccessPkIds().add(presentObj.getPkValue());
            }
        }

        if (operationResult.getAllErrorInfo().isEmpty()) {
            String msg = "";
            if (optType == PAOptTypeEnum.CLOSE) {
                msg = ResManager.loadKDString("关闭成功。", "PeriodCtrlOp_0", "fi-pa-opplugin");
            } else {
                msg = ResManager.loadKDString("打开成功。", "PeriodCtrlOp_1", "fi-pa-opplugin");
            }
            this.operationResult.setSuccess(true);
            this.operationResult.setMessage(msg);
        }
    }
}
