/*
 * Checks data adjustment bills when they are submitted and adds errors to each bill. Unless the
 * option variable "isvalid" is present, the bill's rows are rebuilt as analysis model data. They
 * are loaded into an in-memory Algo dataset whose columns come from the model's dimension and
 * period fields, and every row must pass the filter expression derived from the adjustment type.
 * Next, a bill is rejected if its model structure changed or it holds invalid source rows, and the
 * later checks are skipped for it. Otherwise it needs at least one summary card and an open period
 * for every post-adjustment organisation. A failure while building the range filter or rows is
 * rethrown and stops the whole validation, while a failure inside the range check itself only
 * marks the bill.
 */
package kd.fi.pa.validator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.pa.dataAdjust.DataAdjustUtils;
import kd.fi.pa.dataAdjust.PADataAdjustDataUtil;
import kd.fi.pa.helper.DataAdjustTypeHelper;
import kd.fi.pa.model.anamodel.AnalysisModelDimension;
import kd.fi.pa.model.anamodel.AnalysisModelTable;
import kd.fi.pa.servicehelper.PeriodServiceHelper;
import kd.fi.pa.utils.CommonFilterUtils;

/**
 * 单据提交校验器，不包含保存前
 */
public class DataAdjustSubmitValidator extends AbstractValidator {

    private static final Log logger = LogFactory.getLog(DataAdjustSubmitValidator.class);

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();

        // Only the presence of the variable matters, not its value; it turns off the range check
        // for every bill in the batch, while the model, invalid-row, summary and period checks
        // still run.
        boolean isValid = this.getOption().containsVariable("isvalid");

        //判断调整单提交前这段时间 模型是否发生改变
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject billEntity = dataEntity.getDataEntity();

            // Stays empty when the model or adjustment type is missing or when no condition filter
            // exists, and an empty expression skips the range check.
            String filterExp = "";
            Object analModelId = billEntity.get("analysismodel_id");

            if(!isValid) {
                try {
                    Object adjustTypeId = billEntity.get("dataadjusttype_id");
                    if (!ObjectUtils.isEmpty(analModelId) && !ObjectUtils.isEmpty(adjustTypeId)) {
                        // Both ids are cast to Long, so other stored id types throw
                        // ClassCastException, which the catch below rethrows.
                        QFilter filter = DataAdjustTypeHelper.getConditionQFilter("", (Long) adjustTypeId, (Long) analModelId);
                        filterExp = filter == null ? "" : filter.tryConvertToAlgoExpression();
                    }

                    if (StringUtils.isNotBlank(filterExp)) {
                        // The rows are rebuilt from the bill's primary key instead of being read
                        // from the in-memory entity.
                        List<DynamicObject> objectList = PADataAdjustDataUtil.createAnalysisModelData(dataEntity.getBillPkId());

                        // A null or empty row list counts as not matched, so such a bill gets the
                        // range error.
                        boolean isMatched = checkAdjustData(analModelId, filterExp, objectList);
                        if (!isMatched) {
                            this.addErrorMessage(dataEntity, ResManager.loadKDString("调整单录入的数据不在允许调整的数据范围内，请检查后再提交。", "DataAdjustSubmitValidator_4", "fi-pa-opplugin"));
                        }
                    }

                } catch (Exception e) {
                    logger.error("fail to valide data range" + e);
                    // Wrapping and rethrowing here aborts validation for all bills, not just this
                    // one.
                    throw new RuntimeException(e);
                }
            }

            // A changed model or invalid source rows make the summary and period checks pointless,
            // so continue skips them and at most one of these two errors is added.
            if (isModelChange(dataEntity)) {
                this.addErrorMessage(dataEntity, ResManager.loadKDString(
                        "该调整单维度或度量与分析模型不一致。", "DataAdjustSubmitValidator_2", "fi-pa-opplugin"));
                continue;
            }
            else if (isExistUnValidData(dataEntity)) {
                this.addErrorMessage(dataEntity, ResManager.loadKDString("该调整单存在源数据失效行，请替换正确的源数据。",
                        "DataAdjustSubmitValidator_3", "fi-pa-opplugin"));
                continue;
            }

            // 保存后数据检查
            DynamicObjectCollection summaryEntry = billEntity.getDynamicObjectCollection("summaryentry");
            // This error does not skip the period check; with an empty collection that check
            // visits no rows and adds nothing.
            if (summaryEntry == null || summaryEntry.isEmpty()) {
                this.addErrorMessage(dataEntity, ResManager.loadKDString("无法保存，请至少添加一张调整卡片。", "DataAdjustSubmitValidator_1", "fi-pa-opplugin"));
            }

            //判断账期是否被关闭
            this.checkPeriodStatus(dataEntity,analModelId );
        }
    }

    /**
     * Only bills in status "A" are examined, and other statuses always report no change. A bill
     * counts as changed when its stored adjust JSON fails the consistency check or when the model
     * check returns anything for its primary key.
     */
    private boolean isModelChange(ExtendedDataEntity dataEntity) {
        DynamicObject bill = dataEntity.getDataEntity();
        String billstatus = bill.getString("billstatus");

        // 创建状态，调整前分录有变化则模型有变化
        if ("A".equals(billstatus)
                && (!DataAdjustUtils.checkAdjustJsonDataRight(bill)
                        || !DataAdjustUtils.checkAnalysisModelInBillChanged(new Object[]{bill.getPkValue()}).isEmpty())) {
            return true;
        }
        return false;
    }

    private boolean isExistUnValidData(ExtendedDataEntity dataEntity) {
        // The non-short-circuit | runs both lookups even when the JSON check has already found
        // invalid rows, and either non-empty result counts.
        DynamicObject bill = dataEntity.getDataEntity();
        // 提交前有失效数据
        return !DataAdjustUtils.getJsonUnValidRowBillNo(new DynamicObject[]{bill}).isEmpty() | !DataAdjustUtils.getUnValidDataId(new Object[]{bill.getPkValue()}).isEmpty();
    }

    /**
     * Returns true only when every rebuilt row survives filterExp. The rows are shaped by a
     * RowMeta built from the detail entity's dimension and period filter fields and streamed
     * through an Algo filter, and the surviving rows are counted against the input size. Null or
     * empty input and any exception give false, so errors surface as the range message, not as a
     * thrown exception.
     */
    private boolean checkAdjustData(Object analModelId, String filterExp, List<DynamicObject> entries){
        if(entries == null || entries.isEmpty()){
            logger.info("Entries is empty or null. Returning an empty set.");
            return false;
        }

        try {
            DynamicObject analysisModel = BusinessDataServiceHelper.loadSingleFromCache(analModelId, "pa_analysismodel");

            AnalysisModelDimension analysisModelDimension =  new AnalysisModelDimension(analysisModel);
            List<String> dimensionNumbers = analysisModelDimension.getDimensionNumberList();
            String periodNumber = analysisModelDimension.getPeriodDim().getNumber();
            AnalysisModelTable analysisModelTable = new AnalysisModelTable(analysisModel);
            String entityNumber = analysisModelTable.buildDetailEntityNum();

            List<Map<String, Object>> filterFields = CommonFilterUtils.getFilterFields(entityNumber, dimensionNumbers, Collections.singletonList(periodNumber));
            RowMeta rowMeta = buildRowMeta(filterFields);

            // Each row holds one value per RowMeta column in the same order, with null wherever
            // the entry has no matching property.
            List<Object[]> list = buildDataList(entries, rowMeta);

            int matchedCount = 0;
            try (DataSet ds = Algo.create(this.getClass().toString())
                    .createDataSet(list.iterator(), rowMeta)
                    .filter(filterExp)) {
                // Only the count of surviving rows matters; for example, with 5 input rows and 4
                // passing, 5 != 4 and the bill fails.
                while (ds.hasNext()) {
                    ds.next();
                    matchedCount++;
                }
            }
            catch (Exception e){
                // A filter that cannot be evaluated against these columns fails this bill's range
                // check instead of aborting validation.
                logger.error("Error processing dataset with filter express: " + filterExp, e);
                return false;
            }

            return list.size() == matchedCount;

        } catch (Exception e) {
            logger.error("Error during adjust data range check", e);
            return false;
        }
    }

    /**
     * Converts each entry into an Object[] aligned with rowMeta's field order, resolving every
     * column name through getValue.
     */
    private List<Object[]> buildDataList(List<DynamicObject> entries, RowMeta rowMeta){
        List<Object[]> list = new ArrayList<>(entries.size());
        for(DynamicObject obj : entries){
            Object[] row = new Object[rowMeta.getFieldCount()];
            for(int i=0;i<rowMeta.getFieldCount();i++){
                Field fld = rowMeta.getField(i);
                Object value = getValue(obj, fld.getName());
                row[i] = value;
            }
            list.add(row);
        }
        return list;
    }

    /**
     * Resolves a possibly dotted path on a DynamicObject. For "a.b.c", the first segment must be a
     * base data property, and its referenced object is resolved recursively with "b.c". A plain
     * name returns the property value, or the referenced object's primary key for a base data
     * property. An unknown property, a non-base-data first segment or an empty reference gives
     * null.
     */
    private Object getValue(DynamicObject obj, String fieldName){
        Object value = null;
        IDataEntityType dt = obj.getDataEntityType();
        if(fieldName.contains(".")){
            // The limit of 2 keeps the rest of the path whole for recursion, so
            // "org.parent.number" splits into "org" and "parent.number".
            String[] fieldNameArr = fieldName.split("\\.",2);
            IDataEntityProperty prop = dt.getProperties().get(fieldNameArr[0]);
            if (prop instanceof BasedataProp) {
                DynamicObject bsdObj = (DynamicObject)prop.getValue(obj);
                if(bsdObj !=null){
                    value = getValue(bsdObj, fieldNameArr[1]);
                }else{
                    logger.info("prop is not basedata name : " + prop.getName());
                }
            }
        }else{
            IDataEntityProperty prop = dt.getProperties().get(fieldName);
            if(prop != null){
                if(prop instanceof BasedataProp){
                    DynamicObject bsdObj = (DynamicObject)prop.getValue(obj);
                    if(bsdObj !=null){
                        value=  bsdObj.getPkValue();
                    }
                }else{
                    value = prop.getValue(obj);
                }
            }
        }

        return value;
    }

    /**
     * Produces a leading integer seq column, then for each base data field every intermediate path
     * prefix without duplicates, then the field itself. For example, "org.parent.number" followed
     * by "org.name" gives seq, org, org.parent, org.parent.number, org.name, with "org" added only
     * once. A prefix column takes the SQL type of the field that first introduced it.
     */
    private  RowMeta buildRowMeta(List<Map<String, Object>> filterFields){
        int size = filterFields.size();
        List<Field> fields = new ArrayList<>(size);
        fields.add(new Field("seq", DataType.IntegerType)); //用于计数

        for(int i=0;i<size;i++){
            Map<String, Object> item = filterFields.get(i);
            String type = item.get("type").toString();
            String fieldName = item.get("fieldName").toString();
            // fieldType is an SQL type code that DataType.fromSqlType maps to an Algo type; a
            // non-numeric value throws NumberFormatException, which checkAdjustData turns into
            // false.
            int sqlType = Integer.parseInt(item.get("fieldType").toString());

            if("basedata".equals(type)){
                String[] fieldNameArr = fieldName.split("\\.");
                if(fieldNameArr.length >= 2){
                    String bsdName = "";
                    for(int j=0;j<fieldNameArr.length -1 ;j++){
                        if(StringUtils.isBlank(bsdName)){
                            bsdName = fieldNameArr[j];
                        }else{
                            bsdName = bsdName + "." + fieldNameArr[j];
                        }
                        String finalBsdName = bsdName;
                        // 结构性字段，二级以上可能会重复  ，因此需要去重
                        Optional<Field> opt = fields.stream().filter(p ->p.getName().equals(finalBsdName)).findAny();
                        if(!opt.isPresent()){
                            Field f = new Field(bsdName, DataType.fromSqlType(sqlType));
                            fields.add(f);
                        }
                    }
                }
            }

            Field f = new Field(fieldName, DataType.fromSqlType(sqlType));
            fields.add(f);
        }

        return new RowMeta(fields.toArray(new Field[0]));
    }

    /**
     * check periodStatus
     */
    private void checkPeriodStatus(ExtendedDataEntity dataEntity, Object analModelId){
        //获取当前单据信息
        DynamicObject bill = dataEntity.getDataEntity();
        //获取期间
        DynamicObject periodObj = (DynamicObject)bill.get("period");
        // The bill must reference a period, since its primary key and name are read without a null
        // check; the id is assumed to be a Long.
        Long periodId = (Long)periodObj.getPkValue();

        // 获取调整后数据的组织维度编码
        DynamicObject analysismodelFull = BusinessDataServiceHelper.loadSingle(analModelId, "pa_analysismodel");
        // The same number serves as the property name inside afteradjustentry rows and as the
        // fieldkey value queried in pa_dataadjust_after.
        String afOrgNumber = DataAdjustUtils.getAdjustAfterOrgDimNumber(analysismodelFull);

        // 获取(调整后分录,组织维度)
        Long billPkValue = (Long) bill.getPkValue();
        DynamicObjectCollection summaryColl = bill.getDynamicObjectCollection("summaryentry");

        QFilter commonFilter = new QFilter("billid", "=", billPkValue);
        String commonField = String.join(",", "entryid", "fieldvalue");
        // Filled lazily on first need and reused for later summary rows, so the
        // pa_dataadjust_after query runs at most once per bill.
        Map<Long, Set<Long>> afSubEntryBaseDataMap = null;

        for (int i = 0; i < summaryColl.size(); i++) {
            DynamicObject summaryEntryRow = summaryColl.get(i);
            Long entryRowPkValue = (Long) summaryEntryRow.getPkValue();

            // 获取之前设置的组织维度
            IDataEntityProperty afAdjEntryDt = summaryEntryRow.getDataEntityType().getProperties().get("afteradjustentry");
            Set<Long> afOrgIds;
            // When the row type has an afteradjustentry sub-entry, organisations are read from
            // memory; otherwise they come from stored records keyed by the summary row's id.
            if (afAdjEntryDt != null) {
                DynamicObjectCollection afColl = summaryEntryRow.getDynamicObjectCollection("afteradjustentry");
                afOrgIds = collectOrgIds(afColl, afOrgNumber);
            } else {
                if (afSubEntryBaseDataMap == null) {
                    DynamicObjectCollection afSubEntryBaseData = QueryServiceHelper.query("pa_dataadjust_after", commonField, new QFilter[]{ commonFilter, new QFilter("fieldkey","=", afOrgNumber) });
                    afSubEntryBaseDataMap = subEntryBaseDataOfSummaryEntry(afSubEntryBaseData);
                }
                afOrgIds = afSubEntryBaseDataMap.get(entryRowPkValue);
                // A summary row with no stored organisation gets an empty set and is not
                // period-checked.
                afOrgIds = (afOrgIds == null) ? new HashSet<>(0) : afOrgIds;
            }
            for (Long orgId : afOrgIds) {
                // Each closed organisation adds its own error, so the same period message can
                // appear several times for one bill.
                boolean isOpen = PeriodServiceHelper.checkSingle((Long) analModelId, orgId, periodId);
                if (!isOpen) {
                    String name = periodObj.get("name").toString();
                    String msg = String.format(ResManager.loadKDString("{ %1$s } 已关闭，无法提交单据。", "DataAdjustSubmitValidator_5", "fi-pa-opplugin"), name);
                    this.addErrorMessage(dataEntity, msg);
                }
            }
        }
    }

    /**
     * Groups query rows by entryid into sets of organisation ids parsed from fieldvalue, merging
     * repeated entryids with addAll. For example, rows (10,"1"), (10,"2") and (11,"1") give
     * {10=[1,2], 11=[1]}. A non-numeric fieldvalue throws NumberFormatException.
     */
    private Map<Long, Set<Long>> subEntryBaseDataOfSummaryEntry(DynamicObjectCollection subEntryBaseData) {
        return subEntryBaseData.stream().collect(Collectors.toMap(key -> key.getLong("entryid"), value -> {
            Set<Long> orgIds = new HashSet<>(12);
            orgIds.add(Long.parseLong(value.getString("fieldvalue")));
            return orgIds;
        }, (o1, o2) -> {
            o1.addAll(o2);
            return o1;
        }));
    }

    /**
     * Collects the primary keys of the organisations referenced through column orgNum and skips
     * rows where that reference is empty; null or empty input gives an empty set.
     */
    private Set<Long> collectOrgIds(DynamicObjectCollection coll, String orgNum) {
        if (coll == null || coll.isEmpty()) {
            return new HashSet<>(0);
        }
        return coll.stream().filter(row -> row.getDynamicObject(orgNum) != null).map(row -> (Long) row.getDynamicObject(orgNum).getPkValue()).collect(Collectors.toSet());
    }
}
