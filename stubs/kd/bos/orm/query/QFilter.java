/*
 * Stand-in for the host platform: a query condition, evaluated for real against stored objects. A property is a
 * field key or a dotted path through references and entries; a reference compares by its id. Conditions joined
 * with and/or are applied from left to right.
 */
package kd.bos.orm.query;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.orm.DataStore;

public class QFilter implements Serializable {

    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public String getProperty() {
        return property;
    }

    public Object getValue() {
        return value;
    }

    public QFilter and(QFilter filter) {
        nests.add(new Object[]{"and", filter});
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        nests.add(new Object[]{"or", filter});
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    /** Whether the object meets this condition and the ones joined to it. */
    public boolean test(DynamicObject object) {
        boolean result = testOwn(object);
        for (Object[] nest : nests) {
            boolean next = ((QFilter) nest[1]).test(object);
            result = "and".equals(nest[0]) ? result && next : result || next;
        }
        return result;
    }

    private boolean testOwn(DynamicObject object) {
        List<Object> found = new ArrayList<>();
        collect(object, property.split("\\."), 0, found);
        if (found.isEmpty()) {
            found.add(null);
        }
        boolean negative = cp.startsWith("not") || cp.equals("!=") || cp.equals("<>") || cp.equals("is not null");
        // an entry row that meets a positive condition is enough; a negative one must hold for every row
        return negative ? found.stream().allMatch(this::matches) : found.stream().anyMatch(this::matches);
    }

    private static void collect(Object current, String[] path, int index, List<Object> found) {
        if (index == path.length) {
            found.add(current instanceof DataStore.Ref ? ((DataStore.Ref) current).getId() : current);
            return;
        }
        if (current instanceof DynamicObject) {
            DynamicObject object = (DynamicObject) current;
            Object next = index == path.length - 1 ? object.getRaw(path[index]) : object.get(path[index]);
            if (next == null && !object.getValues().containsKey(path[index])) {
                next = object.get(path[index]);
            }
            collect(next, path, index + 1, found);
        } else if (current instanceof Collection) {
            ((Collection<?>) current).forEach(row -> collect(row, path, index, found));
        } else if (current instanceof DataStore.Ref) {
            collect(DataStore.get().resolve((DataStore.Ref) current), path, index, found);
        } else {
            found.add(null);
        }
    }

    private boolean matches(Object actual) {
        Object left = key(actual);
        switch (cp) {
            case "=":
                return equal(left, value);
            case "!=":
            case "<>":
                return !equal(left, value);
            case "in":
                return values().stream().anyMatch(one -> equal(left, one));
            case "not in":
                return values().stream().noneMatch(one -> equal(left, one));
            case "is null":
                return left == null || "".equals(left.toString().trim());
            case "is not null":
                return left != null && !"".equals(left.toString().trim());
            case "like":
            case "ftlike":
                return left != null && like(left.toString(), String.valueOf(value));
            case "not like":
                return left == null || !like(left.toString(), String.valueOf(value));
            case ">":
                return compare(left, value) > 0;
            case ">=":
                return compare(left, value) >= 0;
            case "<":
                return compare(left, value) < 0;
            case "<=":
                return compare(left, value) <= 0;
            default:
                throw new UnsupportedOperationException("QFilter operator " + cp);
        }
    }

    private Collection<?> values() {
        if (value instanceof Collection) {
            return (Collection<?>) value;
        }
        if (value instanceof Object[]) {
            return Arrays.asList((Object[]) value);
        }
        if (value instanceof long[]) {
            List<Object> longs = new ArrayList<>();
            for (long one : (long[]) value) {
                longs.add(one);
            }
            return longs;
        }
        return Collections.singletonList(value);
    }

    private static boolean like(String text, String pattern) {
        String regex = ("\\Q" + pattern + "\\E").replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q");
        // A pattern with neither % nor _ matches any text that contains it, unlike SQL LIKE, where
        // such a pattern matches only the same text; a pattern with a wildcard must match the
        // whole text, as in SQL.
        return text.matches(pattern.contains("%") || pattern.contains("_") ? regex : ".*\\Q" + pattern + "\\E.*");
    }

    private static Object key(Object value) {
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getPkValue();
        }
        return value instanceof ILocaleString ? ((ILocaleString) value).getLocaleValue() : value;
    }

    /** The database keeps an empty text as a blank: empty and blank texts are equal. */
    private static boolean equal(Object left, Object right) {
        left = key(left);
        right = key(right);
        if (left == null || right == null) {
            return left == null && (right == null || "".equals(right.toString().trim()));
        }
        if (left instanceof String && right instanceof String && ((String) left).trim().isEmpty()) {
            return ((String) right).trim().isEmpty();
        }
        return compare(left, right) == 0;
    }

    private static int compare(Object left, Object right) {
        Comparable<Object> a = comparable(key(left));
        Comparable<Object> b = comparable(key(right));
        if (a == null || b == null) {
            return a == b ? 0 : (a == null ? -1 : 1);
        }
        if (a.getClass() != b.getClass()) {
            return String.valueOf(a).compareTo(String.valueOf(b));
        }
        return a.compareTo(b);
    }

    /** A value in a form that compares with others of its kind: numbers as decimals, dates by time, the rest as text. */
    @SuppressWarnings("unchecked")
    public static Comparable<Object> comparable(Object value) {
        value = key(value);
        if (value == null) {
            return null;
        }
        if (value instanceof Number) {
            return (Comparable<Object>) (Comparable<?>) new BigDecimal(value.toString());
        }
        if (value instanceof Boolean) {
            return (Comparable<Object>) (Comparable<?>) (((Boolean) value) ? "1" : "0");
        }
        if (value instanceof Date) {
            return (Comparable<Object>) (Comparable<?>) new BigDecimal(((Date) value).getTime());
        }
        if (value instanceof DataStore.Ref) {
            return comparable(((DataStore.Ref) value).getId());
        }
        String text = value.toString();
        if (text.matches("-?\\d+(\\.\\d+)?")) {
            return (Comparable<Object>) (Comparable<?>) new BigDecimal(text);
        }
        return (Comparable<Object>) (Comparable<?>) text;
    }

    @Override
    public String toString() {
        return property + " " + cp + " " + value + (nests.isEmpty() ? "" : " " + nests.size() + " joined");
    }
}
