/* Stand-in for the host platform: the base of form plug-ins, with access to the view, model, cache and controls. */
package kd.bos.form.plugin;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ClickListener;

public abstract class AbstractFormPlugin implements IFormPlugin, ClickListener {

    private IFormView view;

    @Override
    public void setView(IFormView view) {
        this.view = view;
    }

    public IFormView getView() {
        return view;
    }

    public IDataModel getModel() {
        return view.getModel();
    }

    public IPageCache getPageCache() {
        return view.getPageCache();
    }

    public <T extends Control> T getControl(String key) {
        return view.getControl(key);
    }

    public void addClickListeners(String... keys) {
        for (String key : keys) {
            view.getControl(key).addClickListener(this);
        }
    }

    /** Toolbar items are clicked like buttons here. */
    public void addItemClickListeners(String... keys) {
        addClickListeners(keys);
    }

    public String getPluginName() {
        return getClass().getName();
    }
}
