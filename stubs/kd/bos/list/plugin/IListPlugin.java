/* Stand-in for the host platform: the events of a list plug-in. */
package kd.bos.list.plugin;

import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.events.BeforeShowBillFormEvent;

/**
 * Only these nine list events exist in this stub, each doing nothing unless a plug-in overrides
 * it.
 */
public interface IListPlugin extends IFormPlugin {

    default void filterContainerInit(FilterContainerInitArgs args) {
    }

    default void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
    }

    default void filterColumnSetFilter(SetFilterEvent args) {
    }

    default void setFilter(SetFilterEvent e) {
    }

    default void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
    }

    default void beforePackageData(BeforePackageDataEvent e) {
    }

    default void packageData(PackageDataEvent e) {
    }

    default void beforeShowBill(BeforeShowBillFormEvent e) {
    }

    default void billListHyperLinkClick(HyperLinkClickArgs args) {
    }
}
