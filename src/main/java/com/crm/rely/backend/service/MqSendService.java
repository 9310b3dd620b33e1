package com.crm.rely.backend.service;

import com.alibaba.fastjson.JSON;
import org.apache.activemq.ScheduledMessage;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jms.core.JmsTemplate;
import org.springframework.stereotype.Service;

/**
 * Sends text to a queue of the embedded broker: strings as they are, objects as JSON.
 */
@Service
public class MqSendService {

    @Autowired
    private JmsTemplate jmsTemplate;

    public void send(String queue, Object content) {
        send(queue, content, 0L);
    }

    /** delay in milliseconds (needs the broker's scheduler support) */
    public void send(String queue, Object content, long delay) {
        String text = content instanceof String ? (String) content : JSON.toJSONString(content);
        jmsTemplate.convertAndSend(queue, text, message -> {
            if (delay > 0) {
                message.setLongProperty(ScheduledMessage.AMQ_SCHEDULED_DELAY, delay);
            }
            return message;
        });
    }
}
