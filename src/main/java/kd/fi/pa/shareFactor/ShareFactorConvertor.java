/*
 * Builds a share factor period bill from a factor and a period.
 */
package kd.fi.pa.shareFactor;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.validate.BillStatus;
import kd.bos.id.ID;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 分摊因子转换
 */
public class ShareFactorConvertor {

    /**
     * 由分摊因子和期间生成新的分摊因子期间单据，编号为“因子编号_期间编号”
     */
    public static DynamicObject convertDynamicObject(DynamicObject factorBill, DynamicObject period) {
        DynamicObject periodBill = BusinessDataServiceHelper.newDynamicObject("pa_sharefactor_period");
        // The id is assigned at once. Each call makes a new bill in status C, which is not saved
        // here. Example: factor "SF01" and period "P03" give bill number "SF01_P03".
        periodBill.set("id", ID.genLongId());
        periodBill.set("billno", factorBill.getString("number") + "_" + period.getString("number"));
        periodBill.set("billstatus", BillStatus.C.name());
        periodBill.set("sharefactor", factorBill);
        periodBill.set("period", period);
        return periodBill;
    }
}
