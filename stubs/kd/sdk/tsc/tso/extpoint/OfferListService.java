/* Stand-in for the host platform's SDK: the extension point that narrows the offer list. */
package kd.sdk.tsc.tso.extpoint;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.orm.query.QFilter;

public interface OfferListService {

    /** The filter that limits the offers a user may see, or null for no limit. */
    QFilter getPermFilter(SetFilterEvent event);
}
