/*
 * Checks data adjustment bills on save. Each bill needs at least one summary card; cards of
 * adjustment type "0" need before-adjust rows, and every card needs after-adjust rows. When the
 * bill names both an analysis model and an adjustment type, DataAdjustTypeHelper supplies a range
 * filter. checkAdjustData then builds a row layout from the model's filter fields, fills rows from
 * the entry values, and runs the filter in an in-memory Algo DataSet. Rows outside the range
 * become warnings, followed by one error that gives the range description; cards with no rows
 * become fatal errors.
 */
package kd.fi.pa.validator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.Row;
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
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.pa.helper.DataAdjustTypeHelper;
import kd.fi.pa.model.anamodel.AnalysisModelDimension;
import kd.fi.pa.model.anamodel.AnalysisModelTable;
import kd.fi.pa.utils.CommonFilterUtils;

public class DataAdjustSaveValidator extends AbstractValidator {
	private static final Log logger = LogFactory.getLog(DataAdjustSaveValidator.class);

	@Override
	public void validate() {
		ExtendedDataEntity[] dataEntities = this.getDataEntities();
		for (ExtendedDataEntity dataEntity : dataEntities) {
			DynamicObject billEntity = dataEntity.getDataEntity();
			DynamicObjectCollection summaryEntry = billEntity.getDynamicObjectCollection("summaryentry");
			// An empty card list adds an error and moves on to the next entity in the array.
			if (summaryEntry == null || summaryEntry.isEmpty()) {
				addErrorMessage(dataEntity,
						ResManager.loadKDString("无法保存，请至少添加一张调整卡片。", "DataAdjustSaveValidator_1", "fi-pa-opplugin"));
				continue;
			}
			// 检查调整数据是否在范围内
			String filterExp = "";
			String checkConditionDesc = "";
			Object analModelId = billEntity.get("analysismodel_id");
			Object adjustTypeId = billEntity.get("dataadjusttype_id");
			// The range check runs only when both ids are set. Otherwise filterExp stays empty and
			// the checks at the two isBlank tests are skipped. The casts assume both ids are held
			// as Long.
			if (!ObjectUtils.isEmpty(analModelId) && !ObjectUtils.isEmpty(adjustTypeId)) {
				QFilter filter = DataAdjustTypeHelper.getConditionQFilter("", (Long) adjustTypeId, (Long) analModelId);
				// A null filter leaves the expression empty, which also turns the range check off.
				filterExp = filter == null ? "" : filter.tryConvertToAlgoExpression();
				checkConditionDesc = DataAdjustTypeHelper.queryModelSetting((Long) adjustTypeId, (Long) analModelId)
						.getCheckConditionDesc();
			}
			// Seqs of cards missing rows are gathered so that one message lists them all; for
			// example, cards 2 and 5 give "[2, 5]".
			List<Integer> bfIndex = new ArrayList<>(summaryEntry.size());
			List<Integer> afIndex = new ArrayList<>(summaryEntry.size());
			// Set when any card has out-of-range rows, so the range description is reported once
			// after the loop rather than per card.
			Boolean validateMsgBox = Boolean.FALSE;
			for (DynamicObject summaryRow : summaryEntry) {
				int seq = summaryRow.getInt("seq");
				String cardTitle = summaryRow.getString("adjtitle");
				String adjType = summaryRow.getString("adjtype");
				// Only type "0" cards need before-adjust rows; after-adjust rows below are
				// required for every card type.
				if ("0".equals(adjType)) {
					// 检查调整前数据
					DynamicObjectCollection bfAdjEntry = summaryRow.getDynamicObjectCollection("beforeadjustentry");
					if (bfAdjEntry == null || bfAdjEntry.isEmpty()) {
						bfIndex.add(seq);
					} else {
						if (!StringUtils.isBlank(filterExp)) {
							// The "_b" suffix lets getValue find before-entry fields stored under
							// the suffixed name when the plain name is absent.
							Set<Integer> notAllowRowSeqs = checkAdjustData(analModelId, "_b", filterExp, bfAdjEntry);
							// 提示消息
							if (!notAllowRowSeqs.isEmpty()) {
								addNotification(dataEntity, cardTitle,
										ResManager.loadKDString("调整前", "DataAdjustSaveValidator_4", "fi-pa-opplugin"), notAllowRowSeqs);
								validateMsgBox = Boolean.TRUE;
							}
						}
					}
				}
				// 检查调整后数据
				DynamicObjectCollection afAdjEntry = summaryRow.getDynamicObjectCollection("afteradjustentry");
				if (afAdjEntry == null || afAdjEntry.isEmpty()) {
					afIndex.add(seq);
				} else {
					if (!StringUtils.isBlank(filterExp)) {
						// After-adjust entries use the "_p" suffix in the same way.
						Set<Integer> notAllowRowSeqs = checkAdjustData(analModelId, "_p", filterExp, afAdjEntry);
						// 提示消息
						if (!notAllowRowSeqs.isEmpty()) {
							addNotification(dataEntity, cardTitle,
									ResManager.loadKDString("调整后", "DataAdjustSaveValidator_5", "fi-pa-opplugin"), notAllowRowSeqs);
							validateMsgBox = Boolean.TRUE;
						}
					}
				}
			}
			// Added once per bill after all cards, so several card warnings share one range
			// description.
			if (validateMsgBox) {
				String dataRangeMsg = String.format(ResManager.loadKDString("数据范围：%1$s。", "DataAdjustSaveValidator_6", "fi-pa-opplugin"), checkConditionDesc);
				addErrorMessage(dataEntity, dataRangeMsg);
			}
			// Missing before-rows are checked first; if both lists are non-empty, only this
			// message is raised.
			if (!bfIndex.isEmpty()) {
				addFatalErrorMessage(dataEntity, ResManager.loadKDString("以下卡片未录入调整前数据：%s。", "DataAdjustSaveValidator_2", "fi-pa-opplugin",
						new Object[] { bfIndex.toString() }));
				continue;
			}
			if (!afIndex.isEmpty()) {
				addFatalErrorMessage(dataEntity, ResManager.loadKDString("以下卡片未录入调整后数据：%s。", "DataAdjustSaveValidator_0", "fi-pa-opplugin",
						new Object[] { afIndex.toString() }));
				continue;
			}
		}
	}

	/**
	 * 调整数据范围的校验
	 * 
	 * @param filterExp
	 *            数据范围的过滤条件表达式
	 * @param entries
	 *            需要通过过滤条件进行检查的实体
	 * @return 返回不符合过滤条件的分录行seq的集合；检查出错时为全部分录行seq
	 */
	private Set<Integer> checkAdjustData(Object analModelId, String fieldSuffix, String filterExp, DynamicObjectCollection entries) {
		if (entries == null || entries.isEmpty()) {
			logger.info("Entries is empty or null. Returning an empty set.");
			return Collections.emptySet();
		}

		try {
			// The model's dimensions plus its period dimension decide which fields the filter
			// expression may reference.
			DynamicObject analysisModel = BusinessDataServiceHelper.loadSingleFromCache(analModelId, "pa_analysismodel");
			AnalysisModelDimension analysisModelDimension = new AnalysisModelDimension(analysisModel);
			List<String> dimensionNumbers = analysisModelDimension.getDimensionNumberList();
			String periodNumber = analysisModelDimension.getPeriodDim().getNumber();

			AnalysisModelTable analysisModelTable = new AnalysisModelTable(analysisModel);
			String entityNumber = analysisModelTable.buildDetailEntityNum();

			List<Map<String, Object>> filterFields = CommonFilterUtils.getFilterFields(entityNumber, dimensionNumbers,
					Collections.singletonList(periodNumber));

			// Field order in rowMeta fixes the column order of every row built next.
			RowMeta rowMeta = buildRowMeta(filterFields, fieldSuffix);

			List<Object[]> list = buildDataList(entries, rowMeta, fieldSuffix);

			Set<Integer> matchedSeqs = new HashSet<>();
			// The filter keeps only rows inside the allowed range; their seqs are collected.
			try (DataSet ds = Algo.create(this.getClass().toString()).createDataSet(list.iterator(), rowMeta)
					.filter(filterExp)) {
				while (ds.hasNext()) {
					Row row = ds.next();
					Integer seq = row.getInteger("seq");
					matchedSeqs.add(seq);
				}
			} catch (Exception e) {
				logger.error("Error processing dataset with filterExp: " + filterExp, e);
				return entries.stream().map(p -> p.getInt("seq")).collect(Collectors.toSet());
			}

			// Returns the complement of the matched rows. For example, entry seqs {1,2,3} with
			// matched {1,3} give {2}. Equal seqs collapse into one.
			return entries.stream().map(p -> p.getInt("seq")).filter(seq -> !matchedSeqs.contains(seq))
					.collect(Collectors.toSet());

		} catch (Exception e) {
			logger.error("Error during adjust data range check", e);
			return entries.stream().map(p -> p.getInt("seq")).collect(Collectors.toSet());
		}
	}

	/**
	 * 构建数据集
	 */
	private List<Object[]> buildDataList(DynamicObjectCollection entries, RowMeta rowMeta, String fieldSuffix) {
		List<Object[]> list = new ArrayList<>(entries.size());
		for (DynamicObject obj : entries) {
			// Values follow rowMeta order, and the "seq" column is read through getValue like any
			// other field.
			Object[] row = new Object[rowMeta.getFieldCount()];
			for (int i = 0; i < rowMeta.getFieldCount(); i++) {
				Field fld = rowMeta.getField(i);
				Object value = getValue(fieldSuffix, obj, fld.getName());
				row[i] = value;
			}
			list.add(row);
		}
		return list;
	}

	/**
	 * 获取数据
	 */
	private Object getValue(String fieldSuffix, DynamicObject obj, String fieldName) {
		Object value = null;
		IDataEntityType dt = obj.getDataEntityType();
		// A dotted name such as "a.b.c" splits at the first dot. "a" must resolve to a basedata
		// reference, and "b.c" is then read recursively from the referenced object. An unresolved
		// property or an empty reference leaves the value null.
		if (fieldName.contains(".")) {
			String[] fieldNameArr = fieldName.split("\\.", 2);
			// The plain name is tried first, then the name with the entry's suffix.
			IDataEntityProperty prop = dt.getProperties().get(fieldNameArr[0]);
			if (prop == null) {
				prop = dt.getProperties().get(fieldNameArr[0] + fieldSuffix);
			}
			if (prop instanceof BasedataProp) {
				DynamicObject bsdObj = (DynamicObject) prop.getValue(obj);
				if (bsdObj != null) {
					value = getValue(fieldSuffix, bsdObj, fieldNameArr[1]);
				} else {
					logger.info("prop is not basedata name : " + prop.getName());
				}
			}
		} else {
			IDataEntityProperty prop = dt.getProperties().get(fieldName);
			if (prop == null) {
				prop = dt.getProperties().get(fieldName + fieldSuffix);
			}
			if (prop != null) {
				// A basedata property named directly yields the referenced object's primary key,
				// not the object itself.
				if (prop instanceof BasedataProp) {
					DynamicObject bsdObj = (DynamicObject) prop.getValue(obj);
					if (bsdObj != null) {
						value = bsdObj.getPkValue();
					}
				} else {
					value = prop.getValue(obj);
				}
			}
		}
		return value;
	}

	/**
	 * 构建元数据
	 */
	private RowMeta buildRowMeta(List<Map<String, Object>> filterFields, String fieldSuffix) {
		int size = filterFields.size();
		List<Field> fields = new ArrayList<>(size);
		// seq goes first so filtered rows can be mapped back to entry rows.
		fields.add(new Field("seq", DataType.IntegerType));
		for (int i = 0; i < size; i++) {
			Map<String, Object> item = filterFields.get(i);
			String type = item.get("type").toString();
			String fieldName = item.get("fieldName").toString();
			int sqlType = Integer.parseInt(item.get("fieldType").toString());
			// For a basedata field "a.b.c", the prefixes "a" and "a.b" are added once each, typed
			// with the leaf's SQL type. The full name is then always added at the step after this
			// block.
			if ("basedata".equals(type)) {
				String[] fieldNameArr = fieldName.split("\\.");
				if (fieldNameArr.length >= 2) {
					String bsdName = "";
					for (int j = 0; j < fieldNameArr.length - 1; j++) {
						if (StringUtils.isBlank(bsdName)) {
							bsdName = fieldNameArr[j];
						} else {
							bsdName += "." + fieldNameArr[j];
						}
						String finalBsdName = bsdName;
						Optional<Field> opt = fields.stream().filter(p -> p.getName().equals(finalBsdName)).findAny();
						if (!opt.isPresent()) {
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
	 * 添加带有多行序列的调整卡片标题的通知消息。
	 *
	 * @param cardTitle
	 *            卡片标题文本。
	 * @param entryName
	 *            分录名称：调整前或调整后。
	 * @param notAllowedRowSequences
	 *            包含不允许行序列的整数集合。
	 * @throws IllegalArgumentException
	 *             如果cardTitle或notAllowedRowSequences为null。
	 */
	private void addNotification(ExtendedDataEntity dataEntity, String cardTitle, String entryName, Set<Integer> notAllowedRowSequences) {
		// Both arguments must be non-null; the set must also be non-empty, or the substring below
		// receives a negative end index.
		if (cardTitle == null || notAllowedRowSequences == null) {
			throw new IllegalArgumentException("cardTitle text and notAllowedRowSequences must not be null.");
		}
		// 使用 TreeSet 来自然排序行顺序
		Set<Integer> sortedSet = new TreeSet<>(notAllowedRowSequences);

		StringBuilder sb = new StringBuilder();

		for (Integer rowSequence : sortedSet) {
			sb.append(rowSequence).append("、");
		}
		// 删除最后一个顿号
		sb = new StringBuilder(sb.substring(0, sb.length() - 1));

		String rangeMsg = String.format(ResManager.loadKDString(
				"名称为“%1$s”的卡片内，“%2$s”分录第 %3$s 行的数据不在允许调整的数据范围里，请查看下方的可调整数据范围。", "DataAdjustSaveValidator_3", "fi-pa-opplugin"),
				cardTitle, entryName, sb);

		// Logged as a warning, separate from the error that validate adds with the range
		// description.
		addMessage(dataEntity, rangeMsg + "\n", ErrorLevel.Warning);
	}
}
