/* Stand-in for the host platform: a decimal field. */
package kd.bos.form.field;

public class DecimalEdit extends FieldEdit {
}
