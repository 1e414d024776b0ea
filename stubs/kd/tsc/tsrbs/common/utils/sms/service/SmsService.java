/* Replacement of the recruitment base-service app: the SMS gateway, an outbox that keeps each text sent to a phone. */
package kd.tsc.tsrbs.common.utils.sms.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SmsService {

    private final Map<String, List<String>> outbox = new HashMap<>();

    public enum Singleton {
        INSTANCE;

        private final SmsService instance = new SmsService();

        public SmsService getInstance() {
            return instance;
        }
    }

    public synchronized void sendSms(String phone, String content) {
        outbox.computeIfAbsent(phone, key -> new ArrayList<>()).add(content);
    }

    /** The texts sent to a phone, oldest first. */
    public synchronized List<String> getOutbox(String phone) {
        return new ArrayList<>(outbox.getOrDefault(phone, new ArrayList<>()));
    }
}
