/*
 * Stand-in for the host platform: the metadata of a form or entity, read from metadata/<id>.json on the class path:
 * kind (dynamic, bill or list), entity (what a list lists or a bill stores), plugins in order, fields with their
 * types, controls ("Class operationKey"), operations ("type name"), the sub-forms of the page layout (embeds,
 * "formId param=field ...": the custom parameters they take from the page's record), and for lists their columns,
 * common filter fields and bill form; a bill names its list form. An id with no file is a form of the host or of
 * another application: no plug-ins, no declared fields. A form may name the fields that must be filled before a
 * save or submit (mustinput: key to the field's name).
 */
package kd.bos.mvc;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;

public final class FormMeta {

    private static final Map<String, FormMeta> CACHE = new ConcurrentHashMap<>();

    private final String id;
    private final JSONObject json;

    private FormMeta(String id, JSONObject json) {
        this.id = id;
        this.json = json;
    }

    public static FormMeta get(String id) {
        return CACHE.computeIfAbsent(String.valueOf(id), FormMeta::read);
    }

    private static FormMeta read(String id) {
        try (InputStream in = FormMeta.class.getResourceAsStream("/metadata/" + id + ".json")) {
            return new FormMeta(id, in == null ? new JSONObject() : JSON.parseObject(in, JSONObject.class));
        } catch (IOException e) {
            throw new IllegalStateException(id, e);
        }
    }

    public String getId() {
        return id;
    }

    public String getKind() {
        return json.getString("kind") == null ? "dynamic" : json.getString("kind");
    }

    /** The entity a list lists or a bill stores; a bill stores itself unless it names another. */
    public String getEntity() {
        return json.getString("entity") == null ? id : json.getString("entity");
    }

    public List<String> getPlugins() {
        return getList("plugins");
    }

    public List<String> getColumns() {
        return getList("columns");
    }

    /** The common filter fields of a list. */
    public List<String> getFilters() {
        return getList("filters");
    }

    /** The sub-forms of the page layout: container key to form id. */
    public Map<String, String> getEmbeds() {
        Map<String, String> embeds = new LinkedHashMap<>();
        if (json.containsKey("embeds")) {
            json.getJSONObject("embeds").keySet().forEach(key -> embeds.put(key, getWords("embeds", key)[0]));
        }
        return embeds;
    }

    /** The custom parameters that a sub-form of the page layout takes from the page's record. */
    public Map<String, Object> getEmbedParams(String targetKey, DynamicObject record) {
        Map<String, Object> params = new LinkedHashMap<>();
        String fields = getWords("embeds", targetKey)[1];
        for (String param : fields == null ? new String[0] : fields.split("\\s+")) {
            params.put(param.split("=")[0], record.get(param.split("=")[1]));
        }
        return params;
    }

    private List<String> getList(String key) {
        return json.containsKey(key) ? json.getJSONArray(key).toJavaList(String.class) : new ArrayList<>();
    }

    /** The list form that lists this bill's entity; the host's own list form when none is named. */
    public String getListForm() {
        return json.getString("listForm") == null ? "bos_list" : json.getString("listForm");
    }

    /** The bill form that opens a row of this list or a copy of this bill. */
    public String getBillForm() {
        return json.getString("billForm") == null ? getEntity() : json.getString("billForm");
    }

    public Map<String, Object> getFields() {
        return json.containsKey("fields") ? json.getJSONObject("fields") : Collections.emptyMap();
    }

    /** The must-input fields: key to the name a tip gives the field. */
    public Map<String, Object> getMustInput() {
        return json.containsKey("mustinput") ? json.getJSONObject("mustinput") : Collections.emptyMap();
    }

    /** The simple class name of a control, or null when the form has no such control. */
    public String getControlType(String key) {
        String control = getWords("controls", key)[0];
        Map<String, Object> fields = getEntity().equals(id) ? getFields() : get(getEntity()).getFields();
        if (control == null && (fields.containsKey(key) || getFields().containsKey(key))) {
            String fieldType = String.valueOf(fields.containsKey(key) ? fields.get(key) : getFields().get(key));
            return fieldType.startsWith("ref:") ? "BasedataEdit" : fieldType.startsWith("date") ? "DateTimeEdit"
                : "decimal".equals(fieldType) ? "DecimalEdit" : "amount".equals(fieldType) ? "AmountEdit" : "FieldEdit";
        }
        return control;
    }

    /** The operation that clicking a control runs, or null. */
    public String getControlOperation(String key) {
        return getWords("controls", key)[1];
    }

    /** The type of an operation (donothing, save, refresh, close, ...), or null when the form has no such operation. */
    public String getOperationType(String key) {
        return getWords("operations", key)[0];
    }

    public String getOperationName(String key) {
        return getWords("operations", key)[1];
    }

    private String[] getWords(String section, String key) {
        JSONObject map = json.getJSONObject(section);
        String value = map == null ? null : map.getString(key);
        if (value == null) {
            return new String[2];
        }
        String[] words = value.trim().split("\\s+", 2);
        return words.length == 2 ? words : new String[]{words[0], null};
    }

    /** The operation plug-ins (class names in order) that run on the server after the operation's own work. */
    public List<String> getOpPlugins(String operateKey) {
        JSONObject map = json.getJSONObject("opplugins");
        return map == null || !map.containsKey(operateKey) ? new ArrayList<>() : map.getJSONArray(operateKey).toJavaList(String.class);
    }
}
