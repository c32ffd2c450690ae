/*
 * Rejects saving an adjustment type configuration when any row of its entry entity lists the same
 * dimension both among the dimensions shown at the top and among the hidden ones. For each row,
 * the hidden dimension ids are gathered into a set and each top-shown dimension is tested against
 * it. At the first overlap an error naming the row is added and the bill's later rows are not
 * checked; later bills in the batch are.
 */
package kd.fi.pa.validator;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.CollectionUtils;

public class DataAdjustTypeSaveValidator extends AbstractValidator {

    private static final Log logger = LogFactory.getLog(DataAdjustTypeSaveValidator.class);

    private static final String ENTRY_CONFIG_INFO = "entryentity";
    private static final String ENTRY_F_DIMENSION = "dimension";
    private static final String ENTRY_F_HIDE_DIM = "hide_dim";

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        nextBill:
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject billEntity = dataEntity.getDataEntity();
            DynamicObjectCollection collection = billEntity.getDynamicObjectCollection(ENTRY_CONFIG_INFO);

            for (int i = 0; i < collection.size(); i++){
                DynamicObjectCollection dimensionList = (DynamicObjectCollection) collection.get(i).get(ENTRY_F_DIMENSION);
                DynamicObjectCollection hideDimList = (DynamicObjectCollection) collection.get(i).get(ENTRY_F_HIDE_DIM);

                // A row with either list empty cannot overlap, so it is skipped.
                if(CollectionUtils.isEmpty(dimensionList) || CollectionUtils.isEmpty(hideDimList)){
                    continue;
                }

                // “置顶显示的维度”与“隐藏的维度”，不能一致
                Set<String> hideDimIds = new HashSet<>();
                for(DynamicObject hideDim : hideDimList){
                    // fbasedataid holds the referenced dimension in each multi-select row, and
                    // comparing its id as a string matches the same record in both lists.
                    hideDimIds.add(((DynamicObject) hideDim.get("fbasedataid")).getString("id"));
                }

                for(DynamicObject dimension : dimensionList){
                    if(hideDimIds.contains(((DynamicObject) dimension.get("fbasedataid")).getString("id"))){
                        // The row number is i+1 so the message counts rows from 1.
                        String msg = String.format(ResManager.loadKDString("第%d行分录：“置顶显示的维度”与“隐藏的维度”不能包含相同的成员值，请修改配置。", "DataadjustTypeFormPlugin_6", "fi-pa-formplugin"), i+1);
                        this.addErrorMessage(dataEntity, msg);
                        continue nextBill;
                    }
                }
            }

        }
    }
}
