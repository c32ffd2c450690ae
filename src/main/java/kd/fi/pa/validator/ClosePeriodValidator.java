/*
 * Blocks a period close while organizations still have unfinished bills in or before that period.
 * For each control entity it reads the analysis model, the period to close and the selected
 * organizations from "mulorg". It then runs checkAmortizeBill once per organization against
 * amortization bills in status "B", and checkProcessingAdjustBill once for all organizations
 * against data adjustment bills in status "B" or "C". Errors attach to the entity being validated,
 * so one entity can collect several messages.
 */
package kd.fi.pa.validator;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.pa.amortize.AmortizeDataModel;
import kd.fi.pa.enums.AmortizeTypeEnum;

public class ClosePeriodValidator extends AbstractValidator {
    @Override
    public void validate() {
        // Turns off bill-number prefixing, since the messages built below name the blocking bills
        // themselves.
        setAddBillNoForContent(false);
        for (ExtendedDataEntity dataEntity : this.dataEntities) {
            DynamicObject ctrlObj = dataEntity.getDataEntity();
            long modelId = ctrlObj.getLong("analysismodel.id");
            DynamicObject closePeriod = (DynamicObject) ctrlObj.get("closeperiod");
            long closePeriodId = closePeriod.getLong("id");
            DynamicObjectCollection orgs = (DynamicObjectCollection) ctrlObj.get("mulorg");
            Set<DynamicObject> orgSet = (Set) orgs.stream().map(dy -> dy.get("fbasedataid")).collect(Collectors.toSet());

            // 校验各组织是否存在在途的跨期摊销单
            for (DynamicObject org : orgSet) {
                Long orgId = (Long) org.getPkValue();
                checkAmortizeBill(dataEntity, modelId, orgId, closePeriodId);
            }

            //校验是否报表中存在流转中的调整补录单
            checkProcessingAdjustBill(dataEntity, modelId, orgSet, closePeriod);
        }
    }

    public void checkAmortizeBill(ExtendedDataEntity dataEntity, long modelId, long orgId, Long periodId){
        boolean isExistPending = false;// 是否存在在途的摊销单据
        MainEntityType entityType = EntityMetadataCache.getDataEntityType("pa_amortizeperiod");
        QFilter modelFilter = new QFilter("model", "=", modelId);
        QFilter statusFilter = new QFilter("billstatus", "=", "B");
        // Fetches every status "B" bill of the model with no period or org filter. Matching
        // happens in memory below, so this query and load repeat for each organization.
        List<Object> billIds = QueryServiceHelper.queryPrimaryKeys("closeperiod.checkAmortizeBill", entityType, new QFilter[] { modelFilter, statusFilter }, "", -1);

        DynamicObject[] dataEntities = BusinessDataServiceHelper.load(billIds.toArray(new Object[0]), entityType);

        // 单据中存在该组织且期间小于等于待关闭期间时，记录该单据编号
        StringBuilder sb = new StringBuilder();
        sb.append(ResManager.loadKDString("该期间存在在途跨期摊销单如下，请处理后再关闭期间。", "ClosePeriodValidator_1", "fi-pa-opplugin")).append("\r\n");
        for (DynamicObject amoBillObj : dataEntities) {
            String amortizedType = amoBillObj.getString("amortizedtype");
            AmortizeDataModel adm = new AmortizeDataModel(amoBillObj);
            List<Tuple<Long, Long>> orgPeriodTupleList = new ArrayList<>(8);

            // Custom-type bills take their (org id, period id) pairs from the custom settings;
            // every other type takes them from ratios.
            if (StringUtils.equals(AmortizeTypeEnum.CUSTOM.getCode(), amortizedType)) {
                orgPeriodTupleList = adm.getOrgPeriodByCustom();
            }else{
                orgPeriodTupleList = adm.getOrgPeriodByRatio();
            }

            if (orgPeriodTupleList.isEmpty()) continue;
            // A bill is pending when any pair has this org and a period id at or below the closing
            // one. For example, pair (org 5, period 3) matches orgId 5 and periodId 4. One match
            // appends the bill number and stops scanning that bill.
            for (Tuple<Long, Long> t : orgPeriodTupleList) {
                if (t.item1.compareTo(orgId)!= 0) continue;
                if (t.item2.compareTo(periodId) > 0) continue;
                isExistPending = true;
                sb.append(amoBillObj.get("billno")).append(",");
                break;
            }
        }

        // 存在在途跨期摊销单
        if (isExistPending) {
            // Drops the trailing comma, keeping the header line. isExistPending guarantees at
            // least one comma, so for example "header\r\nA1,A2," becomes "header\r\nA1,A2".
            String msg = sb.substring(0,sb.toString().lastIndexOf(","));
            if (StringUtils.isNotBlank(msg)) {
                addErrorMessage(dataEntity, msg);
            }
        }
    }

    // 校验当前期间是否被调整补录单所需要覆盖, 则不能进行期间关闭
    public void checkProcessingAdjustBill(ExtendedDataEntity dataEntity,long analModelId, Set<DynamicObject> closeOrgSet, DynamicObject periodObj){
        long closePeriodId = periodObj.getLong("id");
        String selectFields = String.join(",", "id","billno", "period", "receiveorg");
        QFilter modelFilter = new QFilter("analysismodel", "=", analModelId );
        // Periods are compared by id value: every bill whose period id is at or below the closing
        // period's id is considered.
        QFilter periodFilter = new QFilter("period", "<=", closePeriodId);
        QFilter statusFilter = new QFilter("billstatus", "in", new String[]{"B", "C"});
        DynamicObject[] objArr = BusinessDataServiceHelper.load("pa_dataadjust", selectFields, new QFilter[]{modelFilter, periodFilter, statusFilter});
        for (DynamicObject adjBillObj : objArr) {
            DynamicObjectCollection receiveOrg = (DynamicObjectCollection) adjBillObj.get("receiveorg");
            Set<DynamicObject> receiveOrgSet = (Set) receiveOrg.stream().map(dy -> dy.get("fbasedataid")).collect(Collectors.toSet());
            String billNo = adjBillObj.getString("billno");

            //判断交集
            Set<DynamicObject> intersection = closeOrgSet.stream()
                    .filter(a -> receiveOrgSet.stream().anyMatch(b -> Objects.equals(a.getPkValue(), b.getPkValue())))
                    .collect(Collectors.toSet());

            if (!intersection.isEmpty()) {
                // 拼接组织编码为字符串
                StringBuilder sb = new StringBuilder();
                for (DynamicObject org: intersection){
                    sb.append(org.getString("number")).append(", ");
                }
                // 删除最后多余的", "
                if (sb.length() > 0) sb.setLength(sb.length() - 2);

                String orgNumber = sb.toString();
                String periodName = periodObj.get("name").toString();
                String msg = String.format(ResManager.loadKDString("所选组织{ %1$s }在{ %2$s }中存在还在流程中的调整补录单{ %3$s }，不允许关闭期间", "ClosePeriodValidator_2", "fi-pa-opplugin"),
                        orgNumber, periodName, billNo);
                addErrorMessage(dataEntity, msg);
            }
        }
    }


    /**
     * 将【id：entryid,fieldValue】转为【 entryid：Set<fieldValue>】
     * 例：【1, 2, 3 】 ——>【1：{2,3}】
     *
     * @param subEntryBaseData 【id：entryid,fieldValue】对象集合
     * @return 【 entryid：Set<fieldValue> 】
     */
    private Map<Long, Set<Long>> subEntryBaseDataOfSummaryEntry(DynamicObjectCollection subEntryBaseData) {

        // Rows sharing an entryid are merged by uniting their sets. A fieldvalue that does not
        // parse as a long throws NumberFormatException.
        return subEntryBaseData.stream().collect(Collectors.toMap(key -> key.getLong("entryid"), value -> {
            // entryid ---- fieldValue
            Set<Long> orgIds = new HashSet<>(12);
            orgIds.add(Long.parseLong(value.getString("fieldvalue")));
            return orgIds;
        }, (o1, o2) -> {
            o1.addAll(o2);
            return o1;
        }));
    }

    /**
     * Returns the primary keys of the non-null references in the named field of each row. A null
     * or empty collection yields an empty set.
     */
    private Set<Long> collectOrgIds(DynamicObjectCollection coll, String orgNum) {
        if (coll == null || coll.isEmpty()) {
            return new HashSet<>(0);
        }
        return coll.stream().filter((row) -> {
            return row.getDynamicObject(orgNum) != null;
        }).map((row) -> {
            return (Long)row.getDynamicObject(orgNum).getPkValue();
        }).collect(Collectors.toSet());
    }
}
