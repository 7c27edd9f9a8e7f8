/*
 * Base for answers returned to an abonent: the MessageID and Status of the sent message, any
 * agency content, and an Error when processing failed. Several subclasses share this shape and
 * differ only in root element. A caller fills whichever fields apply and leaves the rest null, and
 * JAXB omits null fields.
 */
package ru.welvatec.abonent;

import jakarta.json.bind.annotation.JsonbTypeAdapter;
import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAnyElement;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlTransient;

import java.util.ArrayList;
import java.util.List;

import ru.welvatec.abonent.error_v1.SubErrorType;

/**
 * Ответ абоненту: идентификатор сообщения, его статус, содержимое ответа ведомства и ошибка
 */
@XmlTransient
@XmlAccessorType(XmlAccessType.FIELD)
public abstract class AbonentResponse {

    @XmlElement(name = "MessageID")
    private String messageID;

    @XmlElement(name = "Status")
    private String status;

    @XmlAnyElement(lax = true)
    @JsonbTypeAdapter(XmlPayloadAdapter.class)
    private List<Object> any = new ArrayList<>();

    @XmlElement(name = "Error")
    private SubErrorType error;

    public String getMessageID() {
        return messageID;
    }

    public void setMessageID(String messageID) {
        this.messageID = messageID;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * There is no setter: content is added through this live list.
     */
    public List<Object> getAny() {
        return any;
    }

    public SubErrorType getError() {
        return error;
    }

    public void setError(SubErrorType error) {
        this.error = error;
    }
}
