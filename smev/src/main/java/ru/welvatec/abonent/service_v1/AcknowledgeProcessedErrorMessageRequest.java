/*
 * Lists the incoming messages whose processing errors the abonent has handled. Package-level FIELD
 * access maps the private list directly, and the qualified form puts each MessageId in the service
 * namespace.
 */
package ru.welvatec.abonent.service_v1;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.ArrayList;
import java.util.List;

/**
 * Подтверждение обработки ошибочных входящих сообщений
 */
@XmlRootElement(name = "AcknowledgeProcessedErrorMessageRequest")
public class AcknowledgeProcessedErrorMessageRequest {

    @XmlElement(name = "MessageId", required = true)
    private List<String> messageId = new ArrayList<>();

    public List<String> getMessageId() {
        return messageId;
    }
}
