/*
 * Runs the period control operation on fixture bills, choosing close or open through the optkey
 * variable. It checks the result messages and the number of stored closed-period records.
 */
package kd.fi.pa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.entity.operate.result.OperationResult;

/** Closing and opening a period. */
class PeriodCtrlJobTest extends JobTestSupport {

    @Test
    void closeThenOpen() {
        OperationResult closed = run("pa_periodctrl", "periodctrl", 1001, "optkey=closeperiod");
        assertTrue(closed.isSuccess());
        assertEquals("关闭成功。", closed.getMessage());
        // Closing adds two records to the two already stored, one per organisation on bill 1001;
        // opening removes exactly those.
        assertEquals(4, count("pa_closedperiod"));

        OperationResult opened = run("pa_periodctrl", "periodctrl", 1001, "optkey=openperiod");
        assertTrue(opened.isSuccess());
        assertEquals("打开成功。", opened.getMessage());
        assertEquals(2, count("pa_closedperiod"));
    }

    @Test
    void closingAClosedPeriodOrOpeningAnOpenOneNamesEachOrganisation() {
        // Bill 1003 targets a period already closed for both organisations, so each organisation
        // gets its own message.
        OperationResult closed = run("pa_periodctrl", "periodctrl", 1003, "optkey=closeperiod");
        assertFalse(closed.isSuccess());
        assertTrue(messages(closed).contains("ORG01”的期间“2026年第1期”已关闭"), messages(closed));
        assertTrue(messages(closed).contains("ORG02”的期间“2026年第1期”已关闭"), messages(closed));

        // Opening 1001 without closing it first fails for ORG02's period, which has no closed
        // record.
        OperationResult opened = run("pa_periodctrl", "periodctrl", 1001, "optkey=openperiod");
        assertFalse(opened.isSuccess());
        assertTrue(messages(opened).contains("ORG02”的期间“2026年第3期”未关闭"), messages(opened));
    }

    @Test
    void closeRefusedByPendingBillsOfTheOrganisations() {
        // Pending bills of the organisations in the period block the close.
        OperationResult amortize = run("pa_periodctrl", "periodctrl", 1002, "optkey=closeperiod");
        assertFalse(amortize.isSuccess());
        // AM001 by ratio for ORG01 in P2, AM002 by custom settings for ORG02 in P3
        assertTrue(messages(amortize).contains("AM001"), messages(amortize));
        assertTrue(messages(amortize).contains("AM002"), messages(amortize));

        OperationResult adjust = run("pa_periodctrl", "periodctrl", 1004, "optkey=closeperiod");
        assertFalse(adjust.isSuccess());
        assertTrue(messages(adjust).contains("{ ORG03 }在{ 2026年第3期 }中存在还在流程中的调整补录单{ ADJ005 }"), messages(adjust));
        // The count stays at the fixture's two, so neither refused close stored a record.
        assertEquals(2, count("pa_closedperiod"));
    }
}
