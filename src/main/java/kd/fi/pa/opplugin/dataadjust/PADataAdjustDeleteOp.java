/*
 * After a delete operation's transaction, collects the primary keys of the deleted bills and
 * passes them to PADataAdjustDataUtil.deleteSubEntryData so their sub-entry data is removed too.
 */
package kd.fi.pa.opplugin.dataadjust;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.fi.pa.dataAdjust.PADataAdjustDataUtil;

/**
 * @description: 调整补录单删除操作
 */
public class PADataAdjustDeleteOp extends AbstractOperationServicePlugIn {

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        if (!e.getOperationKey().equals("delete")) {
            return;
        }

        DynamicObject[] dataEntities = e.getDataEntities();
        // Each primary key is cast to Long, so other key types would throw ClassCastException.
        Long[] pks = Arrays.stream(dataEntities).map(d -> (Long) d.getPkValue()).toArray(Long[]::new);
        // 删除子单据数据
        PADataAdjustDataUtil.deleteSubEntryData(pks);

    }


}
