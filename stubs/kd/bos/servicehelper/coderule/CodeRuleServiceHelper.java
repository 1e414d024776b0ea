/*
 * Stand-in for the host platform: numbering by code rule. A rule is a bos_coderule record (entitynumber,
 * prefix, length, seq); a number is the prefix and the next sequence, padded to the length.
 */
package kd.bos.servicehelper.coderule;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

public final class CodeRuleServiceHelper {

    private CodeRuleServiceHelper() {
    }

    /** The number the next bill will get, without taking it; null when the entity has no rule. */
    public static String readNumber(String entityNumber, DynamicObject dataEntity, String orgId) {
        DynamicObject rule = rule(entityNumber);
        return rule == null ? null : format(rule, rule.getLong("seq") + 1);
    }

    /** Takes the next number. */
    public static String getNumber(String entityNumber, DynamicObject dataEntity, String orgId) {
        DynamicObject rule = rule(entityNumber);
        if (rule == null) {
            return null;
        }
        long seq = rule.getLong("seq") + 1;
        rule.set("seq", seq);
        DataStore.get().save(rule);
        return format(rule, seq);
    }

    private static DynamicObject rule(String entityNumber) {
        List<DynamicObject> rules = DataStore.get().query("bos_coderule",
            new QFilter("entitynumber", "=", entityNumber).toArray(), null);
        return rules.isEmpty() ? null : rules.get(0);
    }

    private static String format(DynamicObject rule, long seq) {
        String number = String.valueOf(seq);
        StringBuilder padded = new StringBuilder(rule.getString("prefix"));
        for (int i = number.length(); i < rule.getInt("length"); i++) {
            padded.append('0');
        }
        return padded.append(number).toString();
    }
}
