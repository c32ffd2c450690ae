/*
 * Hooks the data adjustment save operation so the host runs DataAdjustSaveValidator on the bills
 * being saved.
 */
package kd.fi.pa.opplugin.dataadjust;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.fi.pa.validator.DataAdjustSaveValidator;

/**
 * @description: 调整补录单保存操作
 */
public class PADataAdjustSaveOp extends AbstractOperationServicePlugIn {

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new DataAdjustSaveValidator());
    }
}
