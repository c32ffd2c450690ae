/* Stand-in for the host platform (kd.bos): the runner that does the host's part for one operation. */
package kd.bos;

import java.util.Arrays;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.MemoryStore;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;

/**
 * Usage: DATAFILE ENTITY OPKEY PK[,PK...] [name=value ...]. Loads the store from DATAFILE, runs the
 * operation on the named bills with the variables, and prints the result and then the store.
 */
public class Runner {

    public static void main(String[] args) throws Exception {
        if (args.length < 4) {
            System.err.println("usage: DATAFILE ENTITY OPKEY PK[,PK...] [name=value ...]");
            return;
        }
        MemoryStore.load(args[0]);
        OperateOption option = OperateOption.create();
        for (String variable : Arrays.copyOfRange(args, 4, args.length)) {
            String[] pair = variable.split("=", 2);
            option.setVariableValue(pair[0], pair.length > 1 ? pair[1] : "");
        }
        Object[] pks = Arrays.stream(args[3].split(",")).map(Long::valueOf).toArray();
        DynamicObject[] bills = BusinessDataServiceHelper.load(pks, EntityMetadataCache.getDataEntityType(args[1]));
        OperationResult result = OperationServiceHelper.executeOperate(args[2], args[1], bills, option);
        System.out.println("success: " + result.isSuccess());
        System.out.println("message: " + result.getMessage());
        for (OperateErrorInfo info : result.getAllErrorInfo()) {
            System.out.println(info.getLevel() + ": " + info.getMessage());
        }
        System.out.println("store:");
        System.out.println(MemoryStore.toJson());
    }
}
