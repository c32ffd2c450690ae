/*
 * Runs the data adjustment save and submit operations against the fixture store. It checks which
 * bills pass, the level and text of each refusal message, and what the store holds afterwards.
 */
package kd.fi.pa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/** Saving and submitting data adjustment bills. */
class DataAdjustJobsTest extends JobTestSupport {

    /**
     * Requires both a failed result and the expected text. The full message dump is used as the
     * failure message, for diagnosis.
     */
    private static void assertRefused(OperationResult result, String expected) {
        assertFalse(result.isSuccess());
        assertTrue(messages(result).contains(expected), messages(result));
    }

    @Test
    void validBillSaved() {
        DynamicObject bill = load("pa_dataadjust", 901);
        // The change is made in memory and must reach the store only through the save.
        bill.getDynamicObjectCollection("summaryentry").get(0).set("adjtitle", "新标题");

        assertTrue(run("pa_dataadjust", "save", bill).isSuccess());
        assertEquals("新标题", load("pa_dataadjust", 901).getDynamicObjectCollection("summaryentry").get(0).getString("adjtitle"));
    }

    @Test
    void saveRefusedWithoutCardsOrBeforeRows() {
        assertRefused(run("pa_dataadjust", "save", 903), "Error: ADJ003：无法保存，请至少添加一张调整卡片。");
        // The FatalError lists the number of every card lacking before rows, here cards 1 and 2.
        assertRefused(run("pa_dataadjust", "save", 904), "FatalError: ADJ004：以下卡片未录入调整前数据：[1, 2]。");
    }

    @Test
    void saveWarnsOfRowsOutOfRangeAndGivesTheRange() {
        DynamicObject bill = load("pa_dataadjust", 902);
        // The status is changed only in memory; the reload below shows it stays A, so the refused
        // save stored nothing.
        bill.set("billstatus", "C");
        OperationResult result = run("pa_dataadjust", "save", bill);

        assertRefused(result, "Warning: ADJ002：名称为“卡片1”的卡片内，“调整前”分录第 1 行的数据不在允许调整的数据范围里");
        assertRefused(result, "Warning: ADJ002：名称为“卡片2”的卡片内，“调整后”分录第 2 行的数据不在允许调整的数据范围里");
        // The range itself comes last. Before it comes one warning per out-of-range row, naming
        // the card, entry and row.
        assertTrue(messages(result).endsWith("Error: ADJ002：数据范围：组织编码 在 ORG01, ORG02 中。"), messages(result));
        assertEquals("A", load("pa_dataadjust", 902).getString("billstatus"));
    }

    @Test
    void saveChecksTheBillsAfterARefusedOne() {
        DynamicObject noAfterRows = load("pa_dataadjust", 901);
        noAfterRows.getDynamicObjectCollection("summaryentry").get(0).getDynamicObjectCollection("afteradjustentry").clear();
        // Each refused bill is batched ahead of bill 902, and 902's range error must still appear.
        // So one refusal does not stop the checks on the bills after it.
        for (DynamicObject refused : new DynamicObject[] { load("pa_dataadjust", 903), load("pa_dataadjust", 904), noAfterRows }) {
            OperationResult result = runBatch("pa_dataadjust", "save", refused, load("pa_dataadjust", 902));
            assertRefused(result, "Error: ADJ002：数据范围：组织编码 在 ORG01, ORG02 中。");
        }
        // Saved alone, the bill cleared of after rows gives the ADJ001 refusal for card 1.
        assertRefused(runBatch("pa_dataadjust", "save", noAfterRows), "FatalError: ADJ001：以下卡片未录入调整后数据：[1]。");
    }

    @Test
    void rangeThatCannotBeCheckedRefusesTheSave() {
        DynamicObject type = load("pa_dataadjusttype", 801);
        // The condition uses the field, cp and value keys that DataAdjustTypeHelper reads.
        // Comparing an org number with the number 1 is expected to refuse the save rather than
        // pass it.
        type.getDynamicObjectCollection("entryentity").get(0).set("condition", "[{\"field\": \"org.number\", \"cp\": \"=\", \"value\": 1}]");
        SaveServiceHelper.save(new DynamicObject[] { type });

        assertRefused(run("pa_dataadjust", "save", 901), "“调整后”分录第 1 行的数据不在允许调整的数据范围里");
    }

    @Test
    void submitInRangeWithOpenPeriodPasses() {
        assertTrue(run("pa_dataadjust", "submit", 901).isSuccess());
        // Status B confirms the submit was stored.
        assertEquals("B", load("pa_dataadjust", 901).getString("billstatus"));
    }

    @Test
    void submitRefusals() {
        assertRefused(run("pa_dataadjust", "submit", 902), "调整单录入的数据不在允许调整的数据范围内");
        // Bills 902 and 906 to 908 each fail a different check: data range, closed period, model
        // mismatch, and source data no longer present.
        assertRefused(run("pa_dataadjust", "submit", 906), "{ 2026年第1期 } 已关闭，无法提交单据。");
        assertRefused(run("pa_dataadjust", "submit", 907), "该调整单维度或度量与分析模型不一致。");
        assertRefused(run("pa_dataadjust", "submit", 908), "该调整单存在源数据失效行");

        DynamicObject afterRow = BusinessDataServiceHelper.newDynamicObject("pa_dataadjust_after");
        afterRow.set("billid", 901L);
        // A stored after-adjust field key not expected from the model columns marks bill 901 as
        // changed, as checkAnalysisModelInBillChanged tests, and so stops its submit.
        afterRow.set("fieldkey", "project_p");
        SaveServiceHelper.save(new DynamicObject[] { afterRow });
        assertRefused(run("pa_dataadjust", "submit", 901), "该调整单维度或度量与分析模型不一致。");
        assertEquals("A", load("pa_dataadjust", 901).getString("billstatus"));
    }

    @Test
    void isvalidSkipsTheRangeCheck() {
        // The isvalid variable lets bill 902 submit even though its data is out of range.
        assertTrue(run("pa_dataadjust", "submit", 902, "isvalid=true").isSuccess());
    }
}
