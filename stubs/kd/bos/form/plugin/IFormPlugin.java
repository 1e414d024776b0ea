/* Stand-in for the host platform: a form plug-in and the events that the runtime fires on it. */
package kd.bos.form.plugin;

import java.util.EventObject;

import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.entity.datamodel.events.LoadDataEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;

/**
 * Only these events exist in this stub, each doing nothing unless a plug-in overrides it; the
 * host's form plug-in interface has more, such as initialize, which plug-ins here cannot hook.
 */
public interface IFormPlugin {

    void setView(IFormView view);

    default void preOpenForm(PreOpenFormEventArgs e) {
    }

    default void registerListener(EventObject e) {
    }

    default void createNewData(BizDataEventArgs e) {
    }

    default void afterCreateNewData(EventObject e) {
    }

    default void loadData(LoadDataEventArgs e) {
    }

    default void afterLoadData(EventObject e) {
    }

    default void beforeBindData(EventObject e) {
    }

    default void afterBindData(EventObject e) {
    }

    default void beforePropertyChanged(PropertyChangedArgs e) {
    }

    default void propertyChanged(PropertyChangedArgs e) {
    }

    default void beforeDoOperation(BeforeDoOperationEventArgs args) {
    }

    default void afterDoOperation(AfterDoOperationEventArgs args) {
    }

    default void confirmCallBack(MessageBoxClosedEvent evt) {
    }

    default void closedCallBack(ClosedCallBackEvent evt) {
    }

    default void beforeClosed(BeforeClosedEvent e) {
    }

    default void customEvent(CustomEventArgs e) {
    }
}
