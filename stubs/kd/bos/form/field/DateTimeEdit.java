/* Stand-in for the host platform: a date field with the range a user may pick from. */
package kd.bos.form.field;

import java.util.Date;

public class DateTimeEdit extends FieldEdit {

    private Date minDate;
    private Date maxDate;

    public Date getMinDate() {
        return minDate;
    }

    public void setMinDate(Date minDate) {
        this.minDate = minDate;
    }

    public Date getMaxDate() {
        return maxDate;
    }

    public void setMaxDate(Date maxDate) {
        this.maxDate = maxDate;
    }
}
