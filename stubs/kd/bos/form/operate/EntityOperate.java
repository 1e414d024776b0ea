/* Stand-in for the host platform: an operation on the form's data entity; every operation here is one. */
package kd.bos.form.operate;

public class EntityOperate extends FormOperate {
}
