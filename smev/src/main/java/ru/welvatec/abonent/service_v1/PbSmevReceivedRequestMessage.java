/*
 * One incoming message that failed: its id, request code and error text, all in the error
 * namespace and in propOrder sequence. It has no getters, so it is only built and marshalled.
 */
package ru.welvatec.abonent.service_v1;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Входящее сообщение, принятое с ошибкой
 */
@XmlType(name = "PbSmevReceivedRequestMessage", propOrder = {"messageId", "requestCode", "errorMessage"})
public class PbSmevReceivedRequestMessage {

    @XmlElement(name = "MessageId", namespace = PbStatusMessageResponse.ERROR_NS)
    private String messageId;

    @XmlElement(name = "RequestCode", namespace = PbStatusMessageResponse.ERROR_NS)
    private String requestCode;

    @XmlElement(name = "ErrorMessage", namespace = PbStatusMessageResponse.ERROR_NS)
    private String errorMessage;

    // JAXB needs a no-argument constructor to instantiate the type.
    public PbSmevReceivedRequestMessage() {
    }

    public PbSmevReceivedRequestMessage(String messageId, String requestCode, String errorMessage) {
        this.messageId = messageId;
        this.requestCode = requestCode;
        this.errorMessage = errorMessage;
    }
}
