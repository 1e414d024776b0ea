/* Stand-in for the host platform: the rows of a list page before their cells are formatted. */
package kd.bos.entity.datamodel.events;

import kd.bos.dataentity.entity.DynamicObjectCollection;

public class BeforePackageDataEvent {

    private final DynamicObjectCollection pageData;

    public BeforePackageDataEvent(DynamicObjectCollection pageData) {
        this.pageData = pageData;
    }

    public DynamicObjectCollection getPageData() {
        return pageData;
    }
}
