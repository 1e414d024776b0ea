/* Stand-in for the host platform: a column of a list as it is built. */
package kd.bos.list;

public interface IListColumn {

    String getListFieldKey();

    void setFixed(boolean fixed);

    boolean isFixed();
}
