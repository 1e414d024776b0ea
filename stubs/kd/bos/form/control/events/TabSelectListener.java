/* Stand-in for the host platform: hears tab selections. */
package kd.bos.form.control.events;

public interface TabSelectListener {

    void tabSelected(TabSelectEvent evt);
}
