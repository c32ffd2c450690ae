/* Stand-in for the host platform (kd.bos), not the platform itself: only the members this module calls. */
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.ValidationErrorInfo;
import kd.bos.orm.query.QFilter;

/** Runs an operation's lifecycle over the plugins that the entity's metadata lists for it. */
public class OperationServiceHelper {

    public static OperationResult executeOperate(String operationKey, String entityNumber, DynamicObject[] dataEntities,
            OperateOption option) {
        OperationResult result = new OperationResult();
        try {
            MainEntityType type = EntityMetadataCache.getDataEntityType(entityNumber);
            List<AbstractOperationServicePlugIn> plugins = new ArrayList<>();
            for (String className : type.getOperations().getOrDefault(operationKey, List.of())) {
                AbstractOperationServicePlugIn plugin = (AbstractOperationServicePlugIn) Class.forName(className).getDeclaredConstructor().newInstance();
                plugin.initialize(type, Map.of("key", operationKey), result, option);
                plugins.add(plugin);
            }
            PreparePropertysEventArgs prepareArgs = new PreparePropertysEventArgs();
            plugins.forEach(plugin -> plugin.onPreparePropertys(prepareArgs));
            AddValidatorsEventArgs validatorArgs = new AddValidatorsEventArgs();
            plugins.forEach(plugin -> plugin.onAddValidators(validatorArgs));

            List<ExtendedDataEntity> valid = new ArrayList<>();
            for (int i = 0; i < dataEntities.length; i++) {
                valid.add(new ExtendedDataEntity(dataEntities[i], i));
            }
            for (AbstractValidator validator : validatorArgs.getValidators()) {
                validator.initialize(valid.toArray(new ExtendedDataEntity[0]), option);
                validator.validate();
                for (ValidationErrorInfo info : validator.getErrors()) {
                    result.addErrorInfo(info);
                    if (info.getLevel() == ErrorLevel.Error || info.getLevel() == ErrorLevel.FatalError) {
                        valid.removeIf(d -> d.getDataEntityIndex() == info.getDataEntityIndex());
                    }
                }
            }
            if (valid.isEmpty()) {
                return result;
            }

            BeforeOperationArgs beforeArgs = new BeforeOperationArgs(operationKey, valid);
            for (AbstractOperationServicePlugIn plugin : plugins) {
                plugin.beforeExecuteOperationTransaction(beforeArgs);
                if (beforeArgs.isCancel()) {
                    result.setSuccess(false);
                    result.setMessage(beforeArgs.getCancelMessage());
                    return result;
                }
            }
            DynamicObject[] bills = valid.stream().map(ExtendedDataEntity::getDataEntity).toArray(DynamicObject[]::new);
            BeginOperationTransactionArgs beginArgs = new BeginOperationTransactionArgs(operationKey, bills);
            plugins.forEach(plugin -> plugin.beginOperationTransaction(beginArgs));
            List<Object> pks = new ArrayList<>();
            for (DynamicObject bill : bills) {
                // Of all operation keys, only submit changes a field here, and only save, submit
                // and delete write to the store; the platform's audit, for one, also sets the bill
                // status, which this stub leaves unchanged.
                if ("submit".equals(operationKey)) {
                    bill.set("billstatus", "B");
                }
                pks.add(bill.getPkValue());
            }
            if ("save".equals(operationKey) || "submit".equals(operationKey)) {
                SaveServiceHelper.save(bills);
            } else if ("delete".equals(operationKey)) {
                DeleteServiceHelper.delete(entityNumber, new QFilter[] { new QFilter("id", "in", pks) });
            }
            result.setSuccess(true);
            result.getSuccessPkIds().addAll(pks);
            AfterOperationArgs afterArgs = new AfterOperationArgs(operationKey, bills);
            plugins.forEach(plugin -> plugin.afterExecuteOperationTransaction(afterArgs));
        } catch (Exception e) {
            result.setSuccess(false);
            result.setMessage(e.getMessage());
        }
        return result;
    }
}
