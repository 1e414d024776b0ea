/*
 * Holds the field keys of the offer header controls as string constants that form code uses to
 * address those controls.
 */
package kd.tsc.tso.common.constants.offer;

/**
 * 单据头的控件标识
 */
public interface OfferHeadInfoConstants {

    String LBL_NUMBER = "number";
    String LBL_APPLY_TIME = "applytime";
    String LBL_STATUS = "status";
    String LBL_APPLICANT = "applicant";
    String LBL_RECRUIT_TYPE = "recrutyp";
    String LBL_BUS_UNIT = "busunitname";
    String LBL_CANDIDATE_NAME = "name";
    String VECTOR_APP_FILE = "appfilevector";
}
