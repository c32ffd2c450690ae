/* Stand-in for the host platform (kd.bos), not the platform itself: only the members this module calls. */
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;

/**
 * A comparison of a field with a value ("=", "&lt;=" or "in"), joined to others with and. A field
 * that is basedata compares the referenced id.
 */
public class QFilter {
    private static final List<String> COMPARES = List.of("=", "<=", "in");
    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> ands = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        // Only these three compares are accepted in this stub; the platform's QFilter also takes
        // others, such as ">", ">=", "like" and "not in", which here throw KDBizException.
        if (!COMPARES.contains(cp)) {
            throw new KDBizException("unsupported compare: " + cp);
        }
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        ands.add(filter);
        return this;
    }

    public boolean test(DynamicObject obj) {
        Object actual = obj.get(property);
        actual = actual instanceof DynamicObject ? ((DynamicObject) actual).getPkValue() : actual;
        boolean match;
        if ("in".equals(cp)) {
            Object finalActual = actual;
            match = values().stream().anyMatch(v -> compare(finalActual, v) == 0);
        } else {
            int compared = compare(actual, value);
            match = "=".equals(cp) ? compared == 0 : compared <= 0;
        }
        return match && ands.stream().allMatch(f -> f.test(obj));
    }

    private static int compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
        }
        return String.valueOf(a).compareTo(String.valueOf(b));
    }

    private List<Object> values() {
        if (value instanceof Collection) {
            return new ArrayList<>((Collection<?>) value);
        }
        return value instanceof Object[] ? Arrays.asList((Object[]) value) : List.of(value);
    }

    /** The filter as an expression over data-set columns named by the fields. */
    public String tryConvertToAlgoExpression() {
        String column = '"' + property.replace("\"", "\"\"") + '"';
        String expression = "in".equals(cp)
                ? column + " IN (" + values().stream().map(QFilter::literal).collect(Collectors.joining(", ")) + ")"
                : column + " " + cp + " " + literal(value);
        for (QFilter and : ands) {
            expression += " AND " + and.tryConvertToAlgoExpression();
        }
        return expression;
    }

    private static String literal(Object v) {
        return v instanceof Number ? v.toString() : "'" + String.valueOf(v).replace("'", "''") + "'";
    }
}
