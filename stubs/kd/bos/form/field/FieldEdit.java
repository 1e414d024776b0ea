/* Stand-in for the host platform: the edit control of a field, with its must-input flag and tips. */
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.Tips;
import kd.bos.form.control.Control;

public class FieldEdit extends Control {

    private boolean mustInput;
    private final List<Tips> tips = new ArrayList<>();

    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }

    public void addTips(Tips tip) {
        tips.add(tip);
    }

    public List<Tips> getTips() {
        return tips;
    }
}
