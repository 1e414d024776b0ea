/* Replacement of the recruitment base-data app: the receiver types of a message, codes of their base data. */
package kd.tsc.tsrbd.common.enums;

public enum CfgMsgRecvType {

    CANDIDATE("1010");

    private final String baseDataId;

    CfgMsgRecvType(String baseDataId) {
        this.baseDataId = baseDataId;
    }

    public String getBaseDataId() {
        return baseDataId;
    }
}
