/*
 * Fills share factor bills from their configured value function for the period given in the
 * operation option periodId, then saves them. beforeExecuteOperationTransaction checks each valid
 * bill. It either fills the bill's own share_factor_entry or, for period-type factors, finds or
 * creates a pa_sharefactor_period bill, fills that and queues it. beginOperationTransaction then
 * saves the queued period bills and the factor bills, so it relies on the earlier phase having run
 * on the same plugin instance. Any failure goes through addValidateError, which cancels the whole
 * operation.
 */
package kd.fi.pa.opplugin;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.validate.BillStatus;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.ValidationErrorInfo;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.pa.enums.ShareFactorTypeEnum;
import kd.fi.pa.helper.ShareFactorHelper;
import kd.fi.pa.shareFactor.ShareFactorConvertor;
import kd.fi.pa.utils.OperateUtils;

/**
 *
 * 分摊因子取数
 *
 */
public class PAShareFactorFunctionFetchOp extends AbstractOperationServicePlugIn {

    private static final Log logger = LogFactory.getLog(PAShareFactorFunctionFetchOp.class);
    /**
     * Period bills filled during beforeExecuteOperationTransaction and saved later in
     * beginOperationTransaction; a bill is added only after its period fetch succeeds.
     */
    private List<DynamicObject> shareFactorPeriodList = new ArrayList<>(10);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        List<String> fieldKeys = e.getFieldKeys();
        OperateUtils.addAllFields(e, billEntityType, operateMeta);
        fieldKeys.add("jointablequeryfunc_tag");
        fieldKeys.add("share_factor_entry.dimensionjson_tag");
        fieldKeys.add("share_factor_entry.value_pks_tag");
        fieldKeys.add("shareperiodentry.shareperiodid");
        fieldKeys.add("shareperiodentry.shareperiodperiod");
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        super.beforeExecuteOperationTransaction(e);

        // 取出用户选择的期间
        String periodId = this.getOption().getVariableValue("periodId");
        // The option must hold numeric text; a missing or non-numeric periodId makes Long.valueOf
        // throw before any bill is processed.
        Long period = Long.valueOf(periodId);

        List<ExtendedDataEntity> validExtDataEntities = e.getValidExtDataEntities();
        for (ExtendedDataEntity extendedDataEntity : validExtDataEntities) {
            DynamicObject bill = extendedDataEntity.getDataEntity();
            String functionTag = bill.getString("jointablequeryfunc_tag");
            if (StringUtils.isEmpty(functionTag)) {
                String message = ResManager.loadKDString("分摊因子：“%s”取数失败，没有配置取值函数。", "PAShareFactorFunctionFetchOp_0",
                        "fi-pa-opplugin", new Object[] { bill.getString("number") });
                addValidateError(e, extendedDataEntity, message);
                // Returning here ends the loop, so bills after the first one without a function
                // tag are never fetched, and the cancel set by addValidateError stops the
                // operation.
                return;
            }


            // Period-type factors keep their rows on a separate period bill; every other factor
            // type writes its rows onto the factor bill itself.
            if (ShareFactorTypeEnum.PERIOD.getCode().equals(bill.getString("factortype"))) {
                // 期间类型分摊因子，生成相应的分摊因子期间
                doPeriodFetch(e, extendedDataEntity, period);
            } else {
                doFunctionFactorFetch(e, extendedDataEntity, bill, functionTag, period);
            }
            // Both fetch paths report failure only through the cancel flag, so the first failing
            // bill stops processing of the remaining bills.
            if(e.isCancel()){
                logger.info(e.getCancelMessage());
                return;
            }
        }
    }

    /**
     * Records the error against the bill's pk and indexes in the operation result, marks the
     * result unsuccessful with this text as its message, and cancels the operation; doPeriodFetch
     * later reads that message back from operationResult.
     */
    private void addValidateError(BeforeOperationArgs e, ExtendedDataEntity dataEntity, String content) {
        Object pkId = dataEntity.getBillPkId();
        int dataIndex = dataEntity.getDataEntityIndex();
        ValidationErrorInfo info = new ValidationErrorInfo("", pkId, dataIndex, dataEntity.getRowIndex(), "pa.business",
                "", content, ErrorLevel.Error);
        operationResult.addErrorInfo(info);
        operationResult.setMessage(content);
        operationResult.setSuccess(false);
        e.setCancel(true);
        e.setCancelMessage(content);
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        // Period bills are saved first, then the factor bills, which may carry new or updated
        // shareperiodentry rows or replaced share_factor_entry rows.
        if (!shareFactorPeriodList.isEmpty()) {
            SaveServiceHelper.save(shareFactorPeriodList.toArray(new DynamicObject[]{}));
        }

        DynamicObject[] dataEntities = e.getDataEntities();
        if(dataEntities.length > 0){
            SaveServiceHelper.save(dataEntities);
        }


    }

    /**
     *
     * 通过取值函数获取因子数据
     *
     * @param args
     * @param extendedData
     * @param factorBill
     * @param functionTag
     * @param period
     */
    private void doFunctionFactorFetch(BeforeOperationArgs args, ExtendedDataEntity extendedData, DynamicObject factorBill, String functionTag, Long period) {
        DynamicObject bill = extendedData.getDataEntity();
        try {
            // In the period path factorBill is the period bill and bill is the factor, so the
            // factor type and the number in messages always come from the factor bill.
            DynamicObjectCollection shareFactorData = ShareFactorHelper.buildFactorFromFunction(factorBill, functionTag, bill.getString("factortype"), period);

            // A result of 50,001 rows or more cancels the operation and returns before the entry
            // is cleared, so the bill keeps its old rows; exactly 50,000 rows still pass.
            if (shareFactorData.size() > 50000) {
                String reason = ResManager.loadKDString("取值函数的数据量过大导致无法加载和写入。",
                        "PAShareFactorFunctionFetchOp_2", "fi-pa-opplugin", new Object[0]);
                String content = ResManager.loadKDString("分摊因子：“%1$s”取数失败，%2$s", "PAShareFactorFunctionFetchOp_1",
                        "fi-pa-opplugin", new Object[] { bill.getString("number"), reason });
                addValidateError(args, extendedData, content);
                return;
            }


            DynamicObjectCollection entryEntity = factorBill.getDynamicObjectCollection("share_factor_entry");

            // 先删除分录
            entryEntity.clear();
            if (shareFactorData.size() > 0) {
                factorBill.set("share_factor_entry", shareFactorData);
                logger.info("写入因子数据条数：" + shareFactorData.size());


            } else {
                logger.info("接口返回因子数据为空");

            }
        } catch (Exception e) {
            logger.error("因子函数取数：", e);
            String content = ResManager.loadKDString("分摊因子：“%1$s”取数失败，%2$s", "PAShareFactorFunctionFetchOp_1",
                    "fi-pa-opplugin", new Object[] { bill.getString("number"), e.getMessage() });
            addValidateError(args, extendedData, content);
        }
    }

    /**
     *
     * 期间类型分摊因子取数
     *
     * @param args
     * @param extendedData
     * @param periodId
     */
    private void doPeriodFetch(BeforeOperationArgs args, ExtendedDataEntity extendedData, Long periodId) {
        DynamicObject bill = extendedData.getDataEntity();
        try {
            String functionTag = bill.getString("jointablequeryfunc_tag");
            DynamicObject sharePeriodBill = updateOrCreateSharePeriod(bill, periodId);

            doFunctionFactorFetch(args, extendedData, sharePeriodBill, functionTag, periodId);
            // The inner fetch has already recorded its own error; this adds a second error that
            // wraps the inner message read from operationResult, and the period bill is not
            // queued.
            if (args.isCancel()) {
                String content = ResManager.loadKDString("分摊因子：“%1$s”取数失败，%2$s", "PAShareFactorFunctionFetchOp_1",
                        "fi-pa-opplugin",
                        new Object[] { bill.getString("number"), operationResult.getMessage() });
                addValidateError(args, extendedData, content);
                return;

            }
            shareFactorPeriodList.add(sharePeriodBill);
        } catch (Exception e) {
            logger.error("期间类型分摊因子取数：", e);
            String content = ResManager.loadKDString("分摊因子：“%1$s”取数失败，%2$s", "PAShareFactorFunctionFetchOp_1",
                    "fi-pa-opplugin", new Object[] { bill.getString("number"), e.getMessage() });
            addValidateError(args, extendedData, content);
        }

    }

    /**
     *
     * 更新或者创建分摊因子期间数据
     *
     * @param bill
     * @param periodId
     * @return
     */
    private DynamicObject updateOrCreateSharePeriod(DynamicObject bill, Long periodId) {

        DynamicObjectCollection periodEntry = bill.getDynamicObjectCollection("shareperiodentry");

        for (DynamicObject entry : periodEntry) {
            DynamicObject periodItem = entry.getDynamicObject("shareperiodperiod");
            // Matches an existing row by comparing its period's id with periodId as primitive
            // longs; a row whose period is unset would throw here, which doPeriodFetch catches.
            if (periodItem.getLong("id") == periodId.longValue()) {
                DynamicObject periodObj = BusinessDataServiceHelper.loadSingle(entry.getLong("shareperiodid"), "pa_sharefactor_period");
                // On a match, both the row and the loaded period bill are set to status C, and the
                // bill is returned without adding a row, so repeat fetches for one period reuse
                // the same bill.
                entry.set("shareperiodstatus", "C");
                if (!BillStatus.C.name().equals(periodObj.getString("billstatus"))) {
                    periodObj.set("billstatus", BillStatus.C.name());
                }
                return periodObj;
            }
        }

        // With no matching row, the bd_period record is converted into a new period bill, and a
        // row is appended that links it by the id and billno it carries, so the next fetch for
        // this period takes the update branch.
        DynamicObject period = BusinessDataServiceHelper.loadSingle(periodId, "bd_period");
        DynamicObject sharePeriodBill = ShareFactorConvertor.convertDynamicObject(bill, period);


        DynamicObject entry = periodEntry.addNew();
        entry.set("shareperiodid", sharePeriodBill.getLong("id"));
        entry.set("shareperiodperiod", period);
        entry.set("shareperiodnum", sharePeriodBill.getString("billno"));
        entry.set("shareperiodstatus", "C");
        return sharePeriodBill;
    }

}
