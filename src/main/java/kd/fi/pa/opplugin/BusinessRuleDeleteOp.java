/*
 * When business rule bills are deleted, this deletes the rule records that their step entries
 * point to. beginOperationTransaction collects the rule ids from every step, grouped by the step's
 * cardhandletype, and then issues one delete per rule entity with an id-in filter.
 */
package kd.fi.pa.opplugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;

/**
 * 删除业务规则时删除步骤分录中引用的规则数据
 */
public class BusinessRuleDeleteOp extends AbstractOperationServicePlugIn {

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        DynamicObject[] sucessObjs = e.getDataEntities();
        // With no entities there is nothing to read, and sucessObjs[0] below would otherwise fail.
        if (sucessObjs.length <= 0){
            return;
        }

        Object[] ids = new Object[sucessObjs.length];
        int index = 0;

        for (DynamicObject sucessObj: sucessObjs) {
            ids[index++] =  sucessObj.get("id");
        }

        // All ids are loaded as one type, named by the first entity, so the batch must hold a
        // single entity type; the loaded bills supply the step entries read below.
        Map<Object, DynamicObject> dataMap = BusinessDataServiceHelper.loadFromCache(ids, sucessObjs[0].getDynamicObjectType().getName());
        List<Long> shareRuleIdList = new ArrayList<>(10);
        List<Long> derivationRuleIdList = new ArrayList<>(10);
        List<Long> generateRuleIdList = new ArrayList<>(10);
        List<Long> computeRuleIdList = new ArrayList<>(10);

        for (DynamicObject sucessObj: dataMap.values()) {
            DynamicObjectCollection stepEntry = sucessObj.getDynamicObjectCollection("stepentry");
            for (DynamicObject dynamicObject : stepEntry) {
                String handType = dynamicObject.getString("cardhandletype");
                // Each step contributes the id from the one rule field that matches its type; a
                // rule used by several steps is listed more than once, which the in filter
                // absorbs.
                switch (handType) {
                    // A:派生
                    case "A":
                        derivationRuleIdList.add(dynamicObject.getLong("cardderivationmodel_id"));
                        break;
                    // B:分摊
                    case "B":
                        shareRuleIdList.add(dynamicObject.getLong("cardsharemodel_id"));
                        break;
                    // C:生成
                    case "C":
                        generateRuleIdList.add(dynamicObject.getLong("cardgeneratemodel_id"));
                        break;
                    // D:计算
                    case "D":
                        computeRuleIdList.add(dynamicObject.getLong("cardcomputemodel_id"));
                        break;
                    default:
                        // An unknown type throws before any delete below runs, so no rule records
                        // are removed for the batch.
                        throw new KDBizException("unsupport cardhandletype");
                }
            }
        }

        // Each delete runs only when its list is non-empty, so an empty in filter is never built;
        // for example, two steps of type B and none of type D give one pa_sharerulenew delete and
        // no pa_computerule delete.
        if (!shareRuleIdList.isEmpty()) {
            DeleteServiceHelper.delete("pa_sharerulenew", new QFilter[]{
                    new QFilter("id", "in",  shareRuleIdList)
            });
        }

        if (!derivationRuleIdList.isEmpty()) {
            DeleteServiceHelper.delete("pa_derivationrule", new QFilter[]{
                    new QFilter("id", "in",  derivationRuleIdList)
            });
        }

        if (!generateRuleIdList.isEmpty()) {
            DeleteServiceHelper.delete("pa_generaterule", new QFilter[]{
                    new QFilter("id", "in",  generateRuleIdList)
            });
        }

        if (!computeRuleIdList.isEmpty()) {
            DeleteServiceHelper.delete("pa_computerule", new QFilter[]{
                    new QFilter("id", "in",  computeRuleIdList)
            });
        }

    }
}
