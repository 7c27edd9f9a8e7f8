/*
 * Base for an abonent's reply to a received agency request: the MessageID of that request and free
 * XML content. It is @XmlTransient, so subclasses supply the root element and namespace and carry
 * these fields inside it.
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

/**
 * Ответ абонента на принятый запрос ведомства: MessageID принятого запроса и содержимое ответа
 */
@XmlTransient
@XmlAccessorType(XmlAccessType.FIELD)
public abstract class AbonentReply {

    @XmlElement(name = "MessageID", required = true)
    private String messageID;

    /**
     * With lax set, elements known to the JAXB context unmarshal into objects and the rest stay
     * DOM elements. JSON-B turns the list into XML strings through XmlPayloadAdapter.
     */
    @XmlAnyElement(lax = true)
    @JsonbTypeAdapter(XmlPayloadAdapter.class)
    private List<Object> any = new ArrayList<>();

    public String getMessageID() {
        return messageID;
    }

    public void setMessageID(String messageID) {
        this.messageID = messageID;
    }

    public List<Object> getAny() {
        return any;
    }

    public void setAny(List<Object> any) {
        this.any = any;
    }
}
