package kd.tsc.tso.common.enums;

/**
 * 预置数据的id
 */
public enum TSOPreDataEnum {

    /** 废弃原因：其他 */
    ABANDONREASON_OTHER(1030090L),

    /** 劳动关系类型：试用 */
    LABORRELRELTYPECLS_PROBATION(1070010L),

    /** 劳动关系类型：返聘 */
    LABORRELRELTYPECLS_REHIRE(1070020L);

    private final long id;

    TSOPreDataEnum(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }
}
