/* Replacement of the recruitment base-data app: the signed-in user and organisation of the session. */
package kd.tsc.tsrbd.common.utils;

import kd.bos.context.RequestContext;

public final class TSCRequestContext {

    private TSCRequestContext() {
    }

    public static long getUserId() {
        return RequestContext.get().getCurrUserId();
    }

    public static String getUserName() {
        return RequestContext.get().getUserName();
    }

    public static long getOrgId() {
        return RequestContext.get().getOrgId();
    }
}
