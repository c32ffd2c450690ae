/*
 * Immutable outcome of a period operation for one organisation: a success flag and a message.
 * PeriodCtrlExecutor leaves the message empty on success.
 */
package kd.fi.pa.period;

/**
 * 期间操作对一个组织的结果
 */
public class CheckResult {
    private final boolean success;
    private final String description;

    public CheckResult(boolean success, String description) {
        this.success = success;
        this.description = description;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getDescription() {
        return description;
    }
}
