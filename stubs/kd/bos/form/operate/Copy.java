/* Stand-in for the host platform: the operation that opens a new bill copied from the current one. */
package kd.bos.form.operate;

public class Copy extends EntityOperate {
}
