/* Stand-in for the host platform (kd.bos), not the platform itself: only the members this module calls. */
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;

/**
 * Checks the bills of an operation. A message of level Error or FatalError takes its bill out of
 * the operation; unless setAddBillNoForContent(false), a message starts with the bill's number.
 */
public abstract class AbstractValidator {
    protected ExtendedDataEntity[] dataEntities;
    private OperateOption option;
    private boolean addBillNoForContent = true;
    private final List<ValidationErrorInfo> errors = new ArrayList<>();

    public void initialize(ExtendedDataEntity[] dataEntities, OperateOption option) {
        this.dataEntities = dataEntities;
        this.option = option;
    }

    public abstract void validate();

    public ExtendedDataEntity[] getDataEntities() {
        return dataEntities;
    }

    public OperateOption getOption() {
        return option;
    }

    public List<ValidationErrorInfo> getErrors() {
        return errors;
    }

    public void setAddBillNoForContent(boolean addBillNoForContent) {
        this.addBillNoForContent = addBillNoForContent;
    }

    public void addErrorMessage(ExtendedDataEntity dataEntity, String message) {
        addMessage(dataEntity, message, ErrorLevel.Error);
    }

    public void addFatalErrorMessage(ExtendedDataEntity dataEntity, String message) {
        addMessage(dataEntity, message, ErrorLevel.FatalError);
    }

    public void addMessage(ExtendedDataEntity dataEntity, String message, ErrorLevel level) {
        DynamicObject bill = dataEntity.getDataEntity();
        String billNo = bill.getDataEntityType().getProperties().containsKey("billno") ? bill.getString("billno") : null;
        if (addBillNoForContent && StringUtils.isNotBlank(billNo)) {
            message = billNo + "：" + message;
        }
        errors.add(new ValidationErrorInfo("", dataEntity.getBillPkId(), dataEntity.getDataEntityIndex(),
                dataEntity.getRowIndex(), getClass().getSimpleName(), "", message, level));
    }
}
