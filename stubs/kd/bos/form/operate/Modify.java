/* Stand-in for the host platform: the operation that turns a shown bill editable. */
package kd.bos.form.operate;

public class Modify extends EntityOperate {
}
