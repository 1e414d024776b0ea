/*
 * Names the ids of preset base-data records, such as the "other" reasons for discarding an offer
 * and ending an induction, and two contract type categories.
 */
package kd.tsc.tso.common.enums;

/**
 * 预置数据的id
 */
public enum TSOPreDataEnum {

    /** 废弃原因：其他 */
    ABANDONREASON_OTHER(1030090L),

    /** 劳动合同类型分类：试用期转正 */
    LABORRELRELTYPECLS_PROBATION(1070010L),
    /** 劳动合同类型分类：返聘 */
    LABORRELRELTYPECLS_REHIRE(1070020L),
    /** 终止入职原因类型：其他 */
    ENDIDCREASONTYPEID(1080090L),
    /** 终止入职原因：其他 */
    ENDIDCREASONID(1090090L);

    private final long id;

    TSOPreDataEnum(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }
}
