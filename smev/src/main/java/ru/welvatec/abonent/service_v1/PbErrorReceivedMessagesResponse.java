/*
 * Lists an abonent's incoming messages that failed on receipt and are not yet confirmed, or an
 * error. Each entry carries a MessageId that AcknowledgeProcessedErrorMessageRequest can later
 * acknowledge.
 */
package ru.welvatec.abonent.service_v1;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlElementWrapper;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.ArrayList;
import java.util.List;

import ru.welvatec.abonent.error_v1.SubErrorType;

/**
 * Входящие сообщения абонента, принятые с ошибкой и еще не подтвержденные
 */
@XmlRootElement(name = "PbErrorReceivedMessagesResponse")
public class PbErrorReceivedMessagesResponse {

    /**
     * Items sit inside one PbSmevReceivedRequestMessages wrapper. The list starts empty rather
     * than null, so the wrapper is written even when there are no messages.
     */
    @XmlElementWrapper(name = "PbSmevReceivedRequestMessages")
    @XmlElement(name = "PbSmevReceivedRequestMessage")
    private List<PbSmevReceivedRequestMessage> messages = new ArrayList<>();

    /**
     * Placed in the error namespace explicitly, not in the package's service namespace.
     */
    @XmlElement(name = "Error", namespace = PbStatusMessageResponse.ERROR_NS)
    private SubErrorType error;

    public List<PbSmevReceivedRequestMessage> getMessages() {
        return messages;
    }

    public SubErrorType getError() {
        return error;
    }

    public void setError(SubErrorType error) {
        this.error = error;
    }
}
