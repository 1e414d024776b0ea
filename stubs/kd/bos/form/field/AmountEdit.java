/* Stand-in for the host platform: an amount field. */
package kd.bos.form.field;

public class AmountEdit extends DecimalEdit {
}
