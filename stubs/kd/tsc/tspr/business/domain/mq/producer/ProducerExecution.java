/*
 * Replacement of the recruitment pre-hire app: the message queue producer. No broker can be had here, so each
 * message is kept in the store as a tspr_mqmessage record (topic, content) for its reader.
 */
package kd.tsc.tspr.business.domain.mq.producer;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;

public final class ProducerExecution {

    private ProducerExecution() {
    }

    /** Sends the content to the topic. */
    public static void handleExecution(String topic, Map<String, Object> content) {
        DynamicObject message = DataStore.get().newObject("tspr_mqmessage");
        message.set("topic", topic);
        message.set("content", new HashMap<>(content));
        DataStore.get().save(message);
    }
}
