/*
 * Configures the save of these bills: every field of the entity is loaded for the operation, and
 * DataAdjustTypeSaveValidator is registered to check the bills.
 */
package kd.fi.pa.opplugin;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.fi.pa.utils.OperateUtils;
import kd.fi.pa.validator.DataAdjustTypeSaveValidator;

/**
 * @Description 调整事项类型保存
 */
public class PADataAdjustTypeSaveOp extends AbstractOperationServicePlugIn {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        OperateUtils.addAllFields(e, billEntityType, operateMeta);
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new DataAdjustTypeSaveValidator());
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        // Neither branch does any work here, so the save checks rest on the registered validator.
        if (!e.getOperationKey().equals("save"))
            return;

    }

}
