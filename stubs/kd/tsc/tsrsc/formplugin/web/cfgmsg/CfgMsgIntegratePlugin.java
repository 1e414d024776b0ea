/*
 * Replacement of the recruitment app: the plug-in of the message form tsrsc_cfgmsgintegrate. No message centre can be
 * had here, so "sendmessage" keeps each message as a tsrsc_msgrecord record: its receiver type (receivertype) and the
 * values the form was given (content).
 */
package kd.tsc.tsrsc.formplugin.web.cfgmsg;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.DataStore;

public class CfgMsgIntegratePlugin extends AbstractFormPlugin {

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs e) {
        if ("sendmessage".equals(e.getOperateKey())) {
            Map<String, Object> params = getView().getFormShowParameter().getCustomParams();
            DynamicObject message = DataStore.get().newObject("tsrsc_msgrecord");
            message.set("receivertype", params.get("msgReceiverType"));
            message.set("content", new HashMap<>(params));
            DataStore.get().save(message);
        }
    }
}
