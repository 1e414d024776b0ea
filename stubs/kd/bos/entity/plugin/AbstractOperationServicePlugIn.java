/* Stand-in for the host platform: a plug-in of an entity's operation, run on the server after the operation's own work. */
package kd.bos.entity.plugin;

import kd.bos.entity.plugin.args.AfterOperationArgs;

public abstract class AbstractOperationServicePlugIn {

    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
    }
}
