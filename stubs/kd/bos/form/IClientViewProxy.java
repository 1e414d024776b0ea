/* Stand-in for the host platform: actions sent to the browser. */
package kd.bos.form;

public interface IClientViewProxy {

    void addAction(String action, Object params);
}
