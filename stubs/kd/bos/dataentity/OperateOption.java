/* Stand-in for the host platform (kd.bos), not the platform itself: only the members this module calls. */
package kd.bos.dataentity;

import java.util.HashMap;
import java.util.Map;

/** The variables an operation is run with. */
public class OperateOption {
    private final Map<String, String> variables = new HashMap<>();

    public static OperateOption create() {
        return new OperateOption();
    }

    public void setVariableValue(String name, String value) {
        variables.put(name, value);
    }

    /** The variable's value, or null where it is not set. */
    public String getVariableValue(String name) {
        return variables.get(name);
    }

    public Map<String, String> getVariables() {
        return variables;
    }

    public boolean containsVariable(String name) {
        return variables.containsKey(name);
    }
}
