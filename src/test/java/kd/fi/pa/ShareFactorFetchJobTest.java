/*
 * Runs the fetchdata operation on share factor bills, with the period passed as the periodId
 * variable, and checks what is stored. A factor with a value function gets its share_factor_entry
 * rows replaced by one row per dimension combination, holding the dimension codes, their ids and
 * the value summed for the period. A period factor gets one shareperiodentry row that points at a
 * pa_sharefactor_period bill, and a second fetch reuses that bill instead of creating another. A
 * fetch fails when the factor has no function, when periodId is missing or is not an id, or when
 * the function names a dimension field that does not exist.
 */
package kd.fi.pa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.operate.result.OperationResult;

/** Fetching share factor values for a period. */
class ShareFactorFetchJobTest extends JobTestSupport {

    @Test
    void functionFactorRowsReplacedBySumsOfThePeriod() {
        assertTrue(run("pa_sharefactor", "fetchdata", 1101, "periodId=302").isSuccess());

        DynamicObjectCollection rows = load("pa_sharefactor", 1101).getDynamicObjectCollection("share_factor_entry");
        // Factor 1101 holds a single row before any fetch (see the last test), so these three rows
        // replace it rather than join it.
        assertEquals(3, rows.size());
        // dimensionjson_tag keeps the dimension codes and value_pks_tag keeps the ids of the same
        // basedata, both keyed by the same dimension names.
        assertEquals("{\"org\":\"ORG01\",\"account\":\"6001\"}", rows.get(0).getString("dimensionjson_tag"));
        assertEquals("{\"org\":101,\"account\":201}", rows.get(0).getString("value_pks_tag"));
        // compareTo ignores scale, so a stored 150.00 passes as well as 150.
        assertEquals(0, new BigDecimal("150").compareTo((BigDecimal) rows.get(0).get("factorvalue")));
    }

    @Test
    void periodFactorCreatesItsPeriodBillOnceAndThenReusesIt() {
        assertTrue(run("pa_sharefactor", "fetchdata", 1102, "periodId=302").isSuccess());
        // The repeated fetch for the same period must not add a second period row or period bill.
        assertTrue(run("pa_sharefactor", "fetchdata", 1102, "periodId=302").isSuccess());

        DynamicObjectCollection periodRows = load("pa_sharefactor", 1102).getDynamicObjectCollection("shareperiodentry");
        assertEquals(1, periodRows.size());
        // The store holds two period bills after both fetches, so the repeat created no new one
        // for factor 1102.
        assertEquals(2, count("pa_sharefactor_period"));
        DynamicObject periodBill = load("pa_sharefactor_period", periodRows.get(0).getLong("shareperiodid"));
        assertEquals("SF02_P2", periodBill.getString("billno"));
        assertEquals("C", periodBill.getString("billstatus"));
        assertEquals(3, periodBill.getDynamicObjectCollection("share_factor_entry").size());
    }

    @Test
    void fetchFailsWithoutFunctionPeriodOrExistingField() {
        OperationResult noFunction = run("pa_sharefactor", "fetchdata", 1103, "periodId=302");
        assertFalse(noFunction.isSuccess());
        assertTrue(noFunction.getMessage().contains("没有配置取值函数"), noFunction.getMessage());

        // The fetch fails without a periodId variable, and it also fails when periodId is P2,
        // which is not an id.
        assertFalse(run("pa_sharefactor", "fetchdata", 1101).isSuccess());
        assertFalse(run("pa_sharefactor", "fetchdata", 1101, "periodId=P2").isSuccess());

        DynamicObject badFunction = load("pa_sharefactor", 1101);
        badFunction.set("jointablequeryfunc_tag", "{\"entity\": \"pa_m1_detail\", \"period\": \"period\", \"dimensions\": [\"dept\"], \"value\": \"amount\"}");
        // The changed function exists only on the object passed in; the stored factor keeps its
        // original function.
        OperationResult refused = run("pa_sharefactor", "fetchdata", badFunction, "periodId=302");
        assertFalse(refused.isSuccess());
        assertTrue(refused.getMessage().contains("dept"), refused.getMessage());
        // The stored factor keeps its single entry row, so the refused fetch wrote nothing.
        assertEquals(1, load("pa_sharefactor", 1101).getDynamicObjectCollection("share_factor_entry").size());
    }
}
