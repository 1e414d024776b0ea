/* Stand-in for the host platform: the signed-in user of the session (bos_user in the store) and the organisation. */
package kd.bos.context;

import kd.bos.orm.DataStore;

public class RequestContext {

    /** The user that the preset data signs in. */
    public static final long PRESET_USER_ID = 1000001L;

    private static RequestContext current = new RequestContext();

    private long currUserId = PRESET_USER_ID;
    private long orgId = 100000L;

    public static RequestContext get() {
        return current;
    }

    /** A new session signed in as the preset user. */
    public static void reset() {
        current = new RequestContext();
    }

    public long getCurrUserId() {
        return currUserId;
    }

    /** Signs in another stored user. */
    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }

    public String getUserName() {
        return DataStore.get().load("bos_user", currUserId).getString("name");
    }

    public long getOrgId() {
        return orgId;
    }
}
