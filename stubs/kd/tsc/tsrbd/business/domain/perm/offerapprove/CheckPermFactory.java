/* Replacement of the recruitment base-data app: the permission checkers of the recruitment pages, by kind. */
package kd.tsc.tsrbd.business.domain.perm.offerapprove;

public final class CheckPermFactory {

    private static final CheckPermFactory INSTANCE = new CheckPermFactory();

    private CheckPermFactory() {
    }

    public static CheckPermFactory getInstance() {
        return INSTANCE;
    }

    /** The checker of a kind of page ("offerinfo"), or null. */
    public Object getCheckPerm(String kind) {
        return "offerinfo".equals(kind) ? new OfferInfoCheckPerm() : null;
    }
}
