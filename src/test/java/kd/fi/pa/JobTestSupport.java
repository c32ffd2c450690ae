/*
 * Gives the job tests a fresh in-memory store before each test. It runs operations on single bills
 * or batches with option variables, and provides helpers that flatten result messages and count
 * stored records.
 */
package kd.fi.pa;

import java.io.IOException;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.MemoryStore;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;

/** Loads examples/data.json as the store before each test and runs operations as the host does. */
abstract class JobTestSupport {

    @BeforeEach
    void loadStore() throws IOException {
        // Reloaded before every test, so changes made by one test never reach another.
        MemoryStore.load("examples/data.json");
    }

    static DynamicObject load(String entity, long pk) {
        return BusinessDataServiceHelper.loadSingle(pk, entity);
    }

    static OperationResult run(String entity, String opKey, long pk, String... variables) {
        return run(entity, opKey, load(entity, pk), variables);
    }

    static OperationResult run(String entity, String opKey, DynamicObject bill, String... variables) {
        OperateOption option = OperateOption.create();
        for (String variable : variables) {
            // Split at the first "=", so values may themselves contain "="; each variable must
            // hold at least one.
            String[] pair = variable.split("=", 2);
            option.setVariableValue(pair[0], pair[1]);
        }
        return OperationServiceHelper.executeOperate(opKey, entity, new DynamicObject[] { bill }, option);
    }

    static OperationResult runBatch(String entity, String opKey, DynamicObject... bills) {
        // All bills go through one operation run, so their outcomes come back in a single
        // OperationResult.
        return OperationServiceHelper.executeOperate(opKey, entity, bills, OperateOption.create());
    }

    /** The result's message and every error info, one a line, each with its level. */
    static String messages(OperationResult result) {
        // The result's own message is the first line. Example of a following line: "Error:
        // ADJ003：…".
        return result.getMessage() + "\n" + result.getAllErrorInfo().stream()
                .map(info -> info.getLevel() + ": " + info.getMessage()).collect(Collectors.joining("\n"));
    }

    static int count(String entity, QFilter... filters) {
        // Counts by querying ids, so it reflects only what was saved.
        return QueryServiceHelper.query(entity, "id", filters).size();
    }
}
