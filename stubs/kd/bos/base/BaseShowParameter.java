/* Stand-in for the host platform: opens a base-data bill. */
package kd.bos.base;

import kd.bos.bill.BillShowParameter;

public class BaseShowParameter extends BillShowParameter {
}
