/* Stand-in for the host platform: whether a form shows new, edited or read-only data. */
package kd.bos.bill;

public enum OperationStatus {
    ADDNEW, EDIT, VIEW
}
