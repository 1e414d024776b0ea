/*
 * Stand-in for the host platform: an open form. It creates the plug-ins named in the form's metadata, hands them
 * the view and fires their events as the host does, does the host's own part of each operation, and keeps the
 * messages a user would have seen, in order. The public methods after the plug-ins' interface are what a user
 * does and sees: click, answer a confirm box, send a custom event, read messages, states and the forms that opened.
 * A KDBizException that reaches the user's action is shown as an error, as the host shows it.
 */
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Supplier;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.CloneUtils;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.LoadDataEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.Donothing;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.operate.Copy;
import kd.bos.form.operate.EntityOperate;
import kd.bos.form.operate.Modify;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.FormMeta;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentServiceHelper;

public class FormView implements IFormView {

    /** The custom parameter that names the stored bill a new bill is copied from. */
    public static final String COPY_FROM = "copyfrom";

    private static final String[] CONTROL_PACKAGES = {"kd.bos.form.control.", "kd.bos.form.field.",
        "kd.bos.form.container.", "kd.bos.ext.form.control.", "kd.bos.list.", "kd.bos.form.cardentry."};
    private static final List<String> SAVING = Arrays.asList("save", "submit", "unsubmit");
    private static int depth;

    protected final FormShowParameter parameter;
    protected final FormMeta meta;
    private final FormView parent;
    private final String pageId;
    private final List<IFormPlugin> plugins = new ArrayList<>();
    private final FormModel model = new FormModel(this);
    private final Map<String, String> cache = new HashMap<>();
    private final Map<String, Control> controls = new HashMap<>();
    private final Map<String, Boolean> visible = new HashMap<>();
    private final Map<String, Boolean> enable = new HashMap<>();
    private final Map<String, Map<String, Object>> controlMetadata = new HashMap<>();
    private final List<String> messages = new ArrayList<>();
    private final List<FormView> children = new ArrayList<>();
    private OperationStatus status;
    private ConfirmCallBackListener pendingConfirm;
    private Object returnData;
    private boolean closed;

    protected FormView(FormShowParameter parameter, FormMeta meta, FormView parent) {
        this.parameter = parameter;
        this.meta = meta;
        this.parent = parent;
        this.pageId = parameter.getPageId() != null ? parameter.getPageId() : UUID.randomUUID().toString().replace("-", "");
        parameter.setPageId(pageId);
        Object pkId = parameter instanceof BillShowParameter ? ((BillShowParameter) parameter).getPkId() : null;
        status = pkId != null && parameter.getStatus() == OperationStatus.ADDNEW ? OperationStatus.EDIT : parameter.getStatus();
        parameter.setStatus(status);
    }

    /** Opens a form as the host does; null when a plug-in cancels the opening. */
    public static FormView open(FormShowParameter parameter, FormView parent) {
        if (parameter instanceof ListShowParameter && parameter.getFormId() == null) {
            String billFormId = ((ListShowParameter) parameter).getBillFormId();
            parameter.setFormId(FormMeta.get(billFormId).getListForm());
        }
        FormMeta meta = FormMeta.get(parameter.getFormId());
        FormView view = parameter instanceof ListShowParameter || "list".equals(meta.getKind())
            ? new ListView(parameter, meta, parent) : new FormView(parameter, meta, parent);
        return view.start() ? view : null;
    }

    private boolean start() {
        for (String className : meta.getPlugins()) {
            try {
                IFormPlugin plugin = (IFormPlugin) Class.forName(className).getDeclaredConstructor().newInstance();
                plugin.setView(this);
                plugins.add(plugin);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("plug-in " + className + " of " + meta.getId(), e);
            }
        }
        PreOpenFormEventArgs preOpen = new PreOpenFormEventArgs(parameter);
        fire(plugin -> plugin.preOpenForm(preOpen));
        if (preOpen.isCancel()) {
            if (parent != null && preOpen.getCancelMessage() != null) {
                parent.showTipNotification(preOpen.getCancelMessage());
            }
            return false;
        }
        SessionManager.getCurrent().put(pageId, this);
        fire(plugin -> plugin.registerListener(new EventObject(this)));
        initData();
        fire(plugin -> plugin.beforeBindData(new EventObject(this)));
        bindData();
        fire(plugin -> plugin.afterBindData(new EventObject(bindSource())));
        meta.getEmbeds().forEach(this::embed);
        return true;
    }

    /** Opens a sub-form of the page layout in its container, with the page's custom parameters and its record's. */
    private void embed(String targetKey, String formId) {
        FormShowParameter embedded = new FormShowParameter();
        embedded.setFormId(formId);
        embedded.setCustomParams(parameter.getCustomParams());
        embedded.setCustomParams(meta.getEmbedParams(targetKey, model.getDataEntity()));
        embedded.setStatus(status);
        embedded.getOpenStyle().setShowType(ShowType.InContainer);
        embedded.getOpenStyle().setTargetKey(targetKey);
        showForm(embedded);
    }

    /** Loads the stored bill, or creates new data. */
    protected void initData() {
        Object pkId = parameter instanceof BillShowParameter ? ((BillShowParameter) parameter).getPkId() : null;
        if (pkId != null) {
            LoadDataEventArgs load = new LoadDataEventArgs(this);
            fire(plugin -> plugin.loadData(load));
            model.setDataEntity(DataStore.get().load(meta.getEntity(), pkId));
            fire(plugin -> plugin.afterLoadData(new EventObject(this)));
        } else {
            createNewData();
        }
    }

    void createNewData() {
        BizDataEventArgs create = new BizDataEventArgs();
        fire(plugin -> plugin.createNewData(create));
        DynamicObject data = create.getDataEntity();
        Object copyFrom = parameter.getCustomParam(COPY_FROM);
        if (data == null && copyFrom != null && "bill".equals(meta.getKind())) {
            data = (DynamicObject) new CloneUtils(false, true).clone(DataStore.get().load(meta.getEntity(), copyFrom));
        }
        String type = "bill".equals(meta.getKind()) ? meta.getEntity() : meta.getId();
        model.setDataEntity(data != null ? data : new DynamicObject(DynamicObjectType.of(type)));
        fire(plugin -> plugin.afterCreateNewData(new EventObject(this)));
    }

    /** Lists the rows of the list controls of the form. */
    protected void bindData() {
        controls.values().stream().filter(control -> control instanceof BillList)
            .forEach(control -> bindList((BillList) control));
    }

    private void bindList(BillList list) {
        QFilter filter = list.getFilterParameter() == null ? null : list.getFilterParameter().getFilter();
        String orderBy = list.getFilterParameter() == null ? null : list.getFilterParameter().getOrderBy();
        list.bind(DataStore.get().query(meta.getEntity(), new QFilter[]{filter}, orderBy), meta.getColumns(), event -> { });
    }

    protected Object bindSource() {
        return this;
    }

    protected void fire(Consumer<IFormPlugin> event) {
        new ArrayList<>(plugins).forEach(event);
    }

    void firePropertyChanged(boolean before, String key, DynamicObject row, int rowIndex, Object oldValue, Object newValue) {
        PropertyChangedArgs args = new PropertyChangedArgs(() -> key,
            new ChangeData[]{new ChangeData(rowIndex, row, oldValue, newValue)});
        fire(plugin -> {
            if (before) {
                plugin.beforePropertyChanged(args);
            } else {
                plugin.propertyChanged(args);
            }
        });
    }

    /** Runs a user's action; a business error that reaches the user is shown on this form. */
    protected <T> T act(Supplier<T> action) {
        if (depth > 0) {
            return action.get();
        }
        depth++;
        try {
            return action.get();
        } catch (KDBizException e) {
            showErrorNotification(e.getMessage());
            return null;
        } finally {
            depth--;
        }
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

    protected Control createControl(String key) {
        String type = meta.getControlType(key);
        if (type == null) {
            return null;
        }
        for (String pkg : CONTROL_PACKAGES) {
            try {
                Control control = (Control) Class.forName(pkg + type).getDeclaredConstructor().newInstance();
                control.init(key, this);
                if (control instanceof FieldEdit) {
                    ((FieldEdit) control).setMustInput(meta.getMustInput().containsKey(key));
                }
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
    public IFormView getView(String pageId) {
        return SessionManager.getCurrent().getView(pageId);
    }

    @Override
    public IFormView getViewNoPlugin(String pageId) {
        // Returns the same open view as getView, with its plug-ins attached; the platform's
        // version gives a view built without its plug-ins.
        return getView(pageId);
    }

    @Override
    public String getPageId() {
        return pageId;
    }

    @Override
    public String getEntityId() {
        return meta.getEntity();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> type) {
        if (type == IPageCache.class) {
            return (T) getPageCache();
        }
        if (type == IClientViewProxy.class) {
            return (T) (IClientViewProxy) (action, params) -> {
                // the browser's part: nothing to show here
            };
        }
        throw new IllegalArgumentException("no service " + type.getName());
    }

    @Override
    public OperationStatus getStatus() {
        return status;
    }

    @Override
    public void setStatus(OperationStatus status) {
        this.status = status;
        parameter.setStatus(status);
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            this.visible.put(key, visible);
        }
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        for (String key : keys) {
            this.enable.put(key, enable);
        }
    }

    @Override
    public void updateView() {
        // every change shows at once here
    }

    @Override
    public void updateView(String key) {
        // every change shows at once here
    }

    @Override
    public void updateControlMetadata(String key, Map<String, Object> metadata) {
        controlMetadata.put(key, metadata);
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
        // The options argument is ignored and no box is drawn, where the platform shows a box
        // built from those options. Only one confirm can wait at a time, so a second call replaces
        // the listener of the first.
        messages.add("confirm: " + message);
        pendingConfirm = listener;
    }

    @Override
    public void showOperationResult(OperationResult result, String title) {
        // Only isSuccess and the title are recorded; the platform's result box also lists the
        // result's own messages.
        messages.add((result.isSuccess() ? "success: " : "error: ") + title);
    }

    @Override
    public void showForm(FormShowParameter child) {
        FormView opened = open(child, this);
        if (opened != null) {
            children.add(opened);
        }
    }

    @Override
    public void returnDataToParent(Object data) {
        returnData = data;
    }

    @Override
    public void close() {
        act(() -> {
            if (closed) {
                return null;
            }
            BeforeClosedEvent beforeClosed = new BeforeClosedEvent(this);
            fire(plugin -> plugin.beforeClosed(beforeClosed));
            if (beforeClosed.isCancel()) {
                return null;
            }
            closed = true;
            SessionManager.getCurrent().remove(pageId);
            CloseCallBack callBack = parameter.getCloseCallBack();
            if (parent != null && callBack != null) {
                ClosedCallBackEvent event = new ClosedCallBackEvent(parent, callBack.getActionId(), returnData);
                parent.fire(plugin -> {
                    if (plugin == callBack.getPlugin() || plugin.getClass().getName().equals(callBack.getPlugin())) {
                        plugin.closedCallBack(event);
                    }
                });
            }
            return null;
        });
    }

    @Override
    public OperationResult invokeOperation(String operateKey) {
        return act(() -> {
            String type = meta.getOperationType(operateKey);
            if (type == null) {
                throw new IllegalArgumentException(meta.getId() + " has no operation " + operateKey);
            }
            AbstractOperate operate = "donothing".equals(type) ? new Donothing()
                : "modify".equals(type) ? new Modify() : "copy".equals(type) ? new Copy() : new EntityOperate();
            operate.init(operateKey, meta.getOperationName(operateKey), this);
            BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate);
            fire(plugin -> plugin.beforeDoOperation(before));
            OperationResult result = new OperationResult();
            // the host checks the must-input fields before its own save and submit
            String empty = !before.isCancel() && ("save".equals(type) || "submit".equals(type)) ? emptyMustInput() : null;
            if (before.isCancel() || empty != null) {
                String message = empty == null ? before.getCancelMessage() : "请填写“" + empty + "”。";
                if (message != null) {
                    showTipNotification(message);
                }
                result.setSuccess(false);
                return result;
            }
            doHostPart(type);
            runOpPlugins(operateKey);
            fire(plugin -> plugin.afterDoOperation(new AfterDoOperationEventArgs(operate, operateKey, result)));
            if (result.isSuccess() && result.isShowMessage() && (SAVING.contains(type) || "delete".equals(type))) {
                showSuccessNotification(meta.getOperationName(operateKey) + "成功");
            }
            return result;
        });
    }

    /** The host's own part of an operation of the given type. */
    protected void doHostPart(String type) {
        DynamicObject data = model.getDataEntity();
        switch (type) {
            case "save":
            case "submit":
            case "unsubmit":
                if (!"save".equals(type) && data.getDataEntityType().getFieldType("billstatus") != null) {
                    data.set("billstatus", "submit".equals(type) ? "B" : "A");
                }
                DataStore.get().save(data);
                controls.forEach((key, control) -> {
                    if (control instanceof AttachmentPanel) {
                        // the panel's uploads are kept with the record
                        AttachmentServiceHelper.saveTempAttachments(meta.getId(), data.getPkValue(), parameter.getAppId(),
                            Collections.singletonMap(key, ((AttachmentPanel) control).getAttachmentData()));
                    }
                });
                if (parameter instanceof BillShowParameter) {
                    ((BillShowParameter) parameter).setPkId(data.getPkValue());
                }
                model.setDataChanged(false);
                break;
            case "delete":
                DataStore.get().delete(meta.getEntity(), Arrays.asList(data.getPkValue()));
                break;
            case "modify":
                setStatus(OperationStatus.EDIT);
                break;
            case "copy":
                openBill(data.getPkValue(), true);
                break;
            case "refresh":
                refresh();
                break;
            case "close":
                close();
                break;
            default:
                break;
        }
    }

    /** Opens a bill of this form's entity: a stored one, or a new copy of it. */
    protected void openBill(Object pkId, boolean copy) {
        BillShowParameter bill = new BillShowParameter();
        bill.setFormId(meta.getBillForm());
        if (copy) {
            bill.setCustomParam(COPY_FROM, pkId);
        } else {
            bill.setPkId(pkId);
        }
        showForm(bill);
    }

    /** Loads the stored bill again, or creates the form's data anew, and binds it again in its show parameter's status. */
    public void refresh() {
        status = parameter.getStatus();
        Object pkId = model.getDataEntity().getPkValue();
        if (parameter instanceof BillShowParameter && ((BillShowParameter) parameter).getPkId() == null && !"0".equals(String.valueOf(pkId))) {
            // a new bill that was saved is shown by its id from now on
            ((BillShowParameter) parameter).setPkId(pkId);
        }
        initData();
        fire(plugin -> plugin.beforeBindData(new EventObject(this)));
        bindData();
        fire(plugin -> plugin.afterBindData(new EventObject(bindSource())));
    }

    @Override
    public void sendFormAction(IFormView view) {
        // every action reaches the user at once here
    }

    // ---- what a user does and sees ----

    /** Clicks a control; a control bound to an operation runs it. */
    public void click(String key) {
        act(() -> {
            Control control = getControl(key);
            if (control == null) {
                throw new IllegalArgumentException(meta.getId() + " has no control " + key);
            }
            String operateKey = meta.getControlOperation(key);
            if (control.fireClick() && operateKey != null) {
                invokeOperation(operateKey);
            }
            return null;
        });
    }

    /** Answers the confirm box that is open. */
    public void answer(MessageBoxResult result) {
        ConfirmCallBackListener listener = pendingConfirm;
        if (listener == null) {
            throw new IllegalStateException("no confirm box is open on " + meta.getId());
        }
        pendingConfirm = null;
        MessageBoxClosedEvent event = new MessageBoxClosedEvent(this, listener.getCallBackId(), result);
        act(() -> {
            fire(plugin -> {
                if (listener.getPlugin() == null || listener.getPlugin() == plugin) {
                    plugin.confirmCallBack(event);
                }
            });
            return null;
        });
    }

    /** A custom front-end control of the form sends an event. */
    public void customEvent(String key, String eventName, String eventArgs) {
        CustomEventArgs event = new CustomEventArgs(getControl(key), key, eventName, eventArgs);
        act(() -> {
            fire(plugin -> plugin.customEvent(event));
            return null;
        });
    }

    /** The user types or picks a value. */
    public void setValue(String key, Object value) {
        act(() -> {
            model.setValue(key, value);
            return null;
        });
    }

    public List<String> getMessages() {
        return messages;
    }

    public boolean isClosed() {
        return closed;
    }

    public Object getReturnData() {
        return returnData;
    }

    /** Whether a control shows; controls show unless hidden. */
    public boolean isVisible(String key) {
        return visible.getOrDefault(key, true);
    }

    /** Whether a control can be edited: as set, otherwise unless the form is read-only. */
    public boolean isEnable(String key) {
        return enable.getOrDefault(key, status != OperationStatus.VIEW);
    }

    public Map<String, Object> getControlMetadata(String key) {
        return controlMetadata.get(key);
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

    /** The name of the first must-input field left empty (marked in the metadata or by a plug-in), or null. */
    private String emptyMustInput() {
        meta.getMustInput().keySet().forEach(this::getControl);
        for (Map.Entry<String, Control> entry : controls.entrySet()) {
            String key = entry.getKey();
            boolean mustInput = entry.getValue() instanceof FieldEdit && ((FieldEdit) entry.getValue()).isMustInput();
            if (mustInput && model.getProperty(key) != null && Objects.toString(model.getValue(key), "").trim().isEmpty()) {
                return String.valueOf(meta.getMustInput().getOrDefault(key, key));
            }
        }
        return null;
    }

    /** The server part of an operation: its operation plug-ins, after the host's own part. */
    private void runOpPlugins(String operateKey) {
        // Each plug-in is a new instance, and only afterExecuteOperationTransaction is called,
        // with the form's single record. The platform also calls the earlier hooks, such as
        // onPreparePropertys, onAddValidators and beforeExecuteOperationTransaction, and runs the
        // operation's validators.
        for (String className : meta.getOpPlugins(operateKey)) {
            try {
                ((AbstractOperationServicePlugIn) Class.forName(className).getDeclaredConstructor().newInstance())
                    .afterExecuteOperationTransaction(new AfterOperationArgs(new DynamicObject[]{model.getDataEntity()}));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("operation plug-in " + className + " of " + meta.getId(), e);
            }
        }
    }
}
