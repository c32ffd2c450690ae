/*
 * Runs delete and save operations through the shared job test helpers and checks the stored
 * records afterwards. Deleting business rule bill 701 must remove the derivation, share and
 * compute rules its steps point to, while bill 702, whose step type is unsupported, must fail with
 * nothing removed. Saving an adjustment type must be refused, with the stored name left unchanged,
 * when an entry row carries the same dimension in both dimension and hide_dim, and the error must
 * name that row. Deleting adjustment bill 901 must remove only the pa_dataadjust_after rows whose
 * billid is 901.
 */
package kd.fi.pa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;

/** Deleting business rules, saving an adjustment type and deleting adjustment bills. */
class RuleAndTypeJobsTest extends JobTestSupport {

    @Test
    void deletingRuleBillDeletesTheRulesOfItsSteps() {
        // Bill 701's steps point to derivation rule 601, share rules 611 and 612 and compute rule
        // 631, each checked below.
        assertTrue(run("pa_businessrule", "delete", 701).isSuccess());

        assertNull(load("pa_businessrule", 701));
        assertNull(load("pa_derivationrule", 601));
        assertNull(load("pa_sharerulenew", 611));
        assertNull(load("pa_sharerulenew", 612));
        assertNull(load("pa_computerule", 631));
        // One record of each rule entity is left, so rules outside bill 701's steps are kept.
        assertEquals(1, count("pa_derivationrule"));
        assertEquals(1, count("pa_computerule"));
        assertEquals(1, count("pa_sharerulenew"));
        assertEquals(1, count("pa_generaterule"));
    }

    @Test
    void unknownStepTypeFailsAndDeletesNothing() {
        OperationResult result = run("pa_businessrule", "delete", 702);

        assertFalse(result.isSuccess());
        assertEquals("unsupport cardhandletype", result.getMessage());
        // Both records are still there, so the step types are checked before anything is deleted.
        assertNotNull(load("pa_businessrule", 702));
        assertNotNull(load("pa_derivationrule", 602));
    }

    @Test
    void typeSavedUnlessARowShowsAndHidesOneDimension() {
        DynamicObject badType = load("pa_dataadjusttype", 802);
        badType.set("name", "改名");
        OperationResult refused = run("pa_dataadjusttype", "save", badType);
        assertFalse(refused.isSuccess());
        assertTrue(messages(refused).contains("第2行分录"), messages(refused));
        // The stored name is unchanged, so the refused save wrote nothing.
        assertEquals("重复维度", load("pa_dataadjusttype", 802).getString("name"));

        DynamicObject cleanType = load("pa_dataadjusttype", 801);
        cleanType.set("name", "改名");
        assertTrue(run("pa_dataadjusttype", "save", cleanType).isSuccess());
        assertEquals("改名", load("pa_dataadjusttype", 801).getString("name"));

        DynamicObject overlapping = load("pa_dataadjusttype", 801);
        // Copies row 1's dimension into its own hide_dim, so the first row both shows and hides
        // one dimension.
        overlapping.getDynamicObjectCollection("entryentity").get(0).set("hide_dim", overlapping.getDynamicObjectCollection("entryentity").get(0).get("dimension"));
        OperationResult batch = runBatch("pa_dataadjusttype", "save", load("pa_dataadjusttype", 802), overlapping);
        // Only the row number of the overlapping bill is checked here; the batch's success flag is
        // not.
        assertTrue(messages(batch).contains("第1行分录"), messages(batch));
    }

    @Test
    void deletingAdjustBillDeletesOnlyItsAfterRows() {
        assertTrue(run("pa_dataadjust", "delete", 901).isSuccess());

        assertNull(load("pa_dataadjust", 901));
        assertEquals(0, count("pa_dataadjust_after", new QFilter("billid", "=", 901L)));
        assertEquals(1, count("pa_dataadjust_after", new QFilter("billid", "=", 902L)));
    }
}
