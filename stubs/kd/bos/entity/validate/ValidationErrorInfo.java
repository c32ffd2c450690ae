/* Stand-in for the host platform (kd.bos), not the platform itself: only the members this module calls. */
package kd.bos.entity.validate;

import kd.bos.entity.operate.result.OperateErrorInfo;

/** A message about one bill of the operation; the code, row, validator and title are not kept here. */
public class ValidationErrorInfo extends OperateErrorInfo {
    private final int dataEntityIndex;

    public ValidationErrorInfo(String errorCode, Object pkValue, int dataEntityIndex, int rowIndex, String validatorKey,
            String title, String message, ErrorLevel level) {
        this.dataEntityIndex = dataEntityIndex;
        setMessage(message);
        setLevel(level);
    }

    public int getDataEntityIndex() {
        return dataEntityIndex;
    }
}
