/* Stand-in for the host platform: a custom front-end control that shows the data it is given. */
package kd.bos.ext.form.control;

import kd.bos.form.control.Control;

public class CustomControl extends Control {

    private Object data;

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
