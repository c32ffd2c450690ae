/*
 * Hooks the data adjustment submit operation so the host runs DataAdjustSubmitValidator on the
 * bills being submitted.
 */
package kd.fi.pa.opplugin.dataadjust;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.fi.pa.validator.DataAdjustSubmitValidator;

/**
 * @description: 调整补录单提交操作
 */
public class PADataAdjustSubmitOp extends AbstractOperationServicePlugIn {

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new DataAdjustSubmitValidator());
    }
}
