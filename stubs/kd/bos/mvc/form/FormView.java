/*
 * Stand-in for the host platform: an open form. It creates the plug-ins named in the form's metadata, hands them
 * the view and fires their events as the host does; it keeps the messages a user would have seen, in order.
 * The public methods below the plug-ins' interface are what a user does: click, answer a confirm box, read
 * messages and the forms that opened.
 */
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.Donothing;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.FormMeta;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.DataStore;

public class FormView implements IFormView {

    private static final String[] CONTROL_PACKAGES = {"kd.bos.form.control.", "kd.bos.form.field.",
        "kd.bos.form.container.", "kd.bos.ext.form.control.", "kd.bos.list.", "kd.bos.form.cardentry."};

    protected final FormShowParameter parameter;
    protected final FormMeta meta;
    private final FormView parent;
    private final String pageId;
    private final List<IFormPlugin> plugins = new ArrayList<>();
    private final FormModel model = new FormModel(this);
    private final Map<String, String> cache = new HashMap<>();
    private final Map<String, Control> controls = new HashMap<>();
    private final List<String> messages = new ArrayList<>();
    private final List<FormView> children = new ArrayList<>();
    private ConfirmCallBackListener pendingConfirm;
    private Object returnData;
    private boolean closed;

    protected FormView(FormShowParameter parameter, FormView parent) {
        this.parameter = parameter;
        this.meta = FormMeta.get(parameter.getFormId());
        this.parent = parent;
        this.pageId = parameter.getPageId() != null ? parameter.getPageId() : UUID.randomUUID().toString().replace("-", "");
        parameter.setPageId(pageId);
    }

    /** Opens a form as the host does: plug-ins, listeners, new or loaded data, binding. */
    public static FormView open(FormShowParameter parameter, FormView parent) {
        FormMeta meta = FormMeta.get(parameter.getFormId());
        FormView view = parameter instanceof ListShowParameter || "list".equals(meta.getKind())
            ? new ListView(parameter, parent) : new FormView(parameter, parent);
        view.start();
        return view;
    }

    protected void start() {
        for (String className : meta.getPlugins()) {
            try {
                IFormPlugin plugin = (IFormPlugin) Class.forName(className).getDeclaredConstructor().newInstance();
                plugin.setView(this);
                plugins.add(plugin);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("plug-in " + className + " of " + meta.getId(), e);
            }
        }
        fire(plugin -> plugin.registerListener(new EventObject(this)));
        Object pkId = parameter instanceof BillShowParameter ? ((BillShowParameter) parameter).getPkId() : null;
        if (pkId != null) {
            model.setDataEntity(DataStore.get().load(meta.getEntity(), pkId));
            fire(plugin -> plugin.afterLoadData(new EventObject(this)));
        } else {
            model.setDataEntity(new DynamicObject(DynamicObjectType.of("bill".equals(meta.getKind()) ? meta.getEntity() : meta.getId())));
            fire(plugin -> plugin.afterCreateNewData(new EventObject(this)));
        }
        fire(plugin -> plugin.beforeBindData(new EventObject(this)));
        fire(plugin -> plugin.afterBindData(new EventObject(this)));
    }

    protected void fire(Consumer<IFormPlugin> event) {
        new ArrayList<>(plugins).forEach(event);
    }

    void firePropertyChanged(String key, DynamicObject row, int rowIndex, Object oldValue, Object newValue) {
        PropertyChangedArgs args = new PropertyChangedArgs(() -> key,
            new ChangeData[]{new ChangeData(rowIndex, row, oldValue, newValue)});
        fire(plugin -> plugin.propertyChanged(args));
    }

    // ---- the plug-ins' interface ----

    @Override
    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    @Override
    public FormModel getModel() {
        return model;
    }

    @Override
    public IPageCache getPageCache() {
        return new IPageCache() {
            @Override
            public String get(String key) {
                return cache.get(key);
            }

            @Override
            public void put(String key, String value) {
                cache.put(key, value);
            }

            @Override
            public void remove(String key) {
                cache.remove(key);
            }
        };
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        return (T) controls.computeIfAbsent(key, this::createControl);
    }

    private Control createControl(String key) {
        String type = meta.getControlType(key);
        if (type == null) {
            return null;
        }
        for (String pkg : CONTROL_PACKAGES) {
            try {
                Control control = (Control) Class.forName(pkg + type).getDeclaredConstructor().newInstance();
                control.init(key, this);
                return control;
            } catch (ClassNotFoundException e) {
                // try the next package
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(type, e);
            }
        }
        throw new IllegalStateException("no control class " + type + " for " + key);
    }

    @Override
    public FormView getParentView() {
        return parent;
    }

    @Override
    public String getPageId() {
        return pageId;
    }

    @Override
    public void showTipNotification(String message) {
        messages.add("tip: " + message);
    }

    @Override
    public void showSuccessNotification(String message) {
        messages.add("success: " + message);
    }

    @Override
    public void showErrorNotification(String message) {
        messages.add("error: " + message);
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener) {
        messages.add("confirm: " + message);
        pendingConfirm = listener;
    }

    @Override
    public void showForm(FormShowParameter child) {
        child.setParentPageId(pageId);
        children.add(open(child, this));
    }

    @Override
    public void returnDataToParent(Object data) {
        returnData = data;
    }

    @Override
    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        CloseCallBack callBack = parameter.getCloseCallBack();
        if (parent == null || callBack == null) {
            return;
        }
        ClosedCallBackEvent event = new ClosedCallBackEvent(parent, callBack.getActionId(), returnData);
        parent.fire(plugin -> {
            if (plugin == callBack.getPlugin() || plugin.getClass().getName().equals(callBack.getPlugin())) {
                plugin.closedCallBack(event);
            }
        });
    }

    @Override
    public OperationResult invokeOperation(String operateKey) {
        String type = meta.getOperationType(operateKey);
        if (type == null) {
            throw new IllegalArgumentException(meta.getId() + " has no operation " + operateKey);
        }
        AbstractOperate operate = "donothing".equals(type) ? new Donothing() : new FormOperate();
        operate.init(operateKey, meta.getOperationName(operateKey), this);
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate);
        fire(plugin -> plugin.beforeDoOperation(before));
        OperationResult result = new OperationResult();
        if (before.isCancel()) {
            result.setSuccess(false);
            return result;
        }
        doHostPart(type);
        AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(operate, operateKey, result);
        fire(plugin -> plugin.afterDoOperation(after));
        return result;
    }

    /** The host's own part of an operation of the given type. */
    protected void doHostPart(String type) {
        if ("refresh".equals(type)) {
            refresh();
        } else if ("close".equals(type)) {
            close();
        }
    }

    /** Reloads a stored bill. */
    public void refresh() {
        Object pkId = parameter instanceof BillShowParameter ? ((BillShowParameter) parameter).getPkId() : null;
        if (pkId != null) {
            model.setDataEntity(DataStore.get().load(meta.getEntity(), pkId));
        }
    }

    // ---- what a user does and sees ----

    /** Clicks a control; a control bound to an operation runs it. */
    public void click(String key) {
        Control control = getControl(key);
        if (control == null) {
            throw new IllegalArgumentException(meta.getId() + " has no control " + key);
        }
        String operateKey = meta.getControlOperation(key);
        if (control.fireClick() && operateKey != null) {
            invokeOperation(operateKey);
        }
    }

    /** Answers the confirm box that is open. */
    public void answer(MessageBoxResult result) {
        ConfirmCallBackListener listener = pendingConfirm;
        if (listener == null) {
            throw new IllegalStateException("no confirm box is open on " + meta.getId());
        }
        pendingConfirm = null;
        MessageBoxClosedEvent event = new MessageBoxClosedEvent(this, listener.getCallBackId(), result);
        fire(plugin -> {
            if (listener.getPlugin() == null || listener.getPlugin() == plugin) {
                plugin.confirmCallBack(event);
            }
        });
    }

    public List<String> getMessages() {
        return messages;
    }

    public boolean isClosed() {
        return closed;
    }

    /** The newest form of this id that this form opened, or null. */
    public FormView child(String formId) {
        for (int i = children.size() - 1; i >= 0; i--) {
            if (children.get(i).meta.getId().equals(formId)) {
                return children.get(i);
            }
        }
        return null;
    }

    public List<IFormPlugin> getPlugins() {
        return plugins;
    }
}
