/*
 * Confirms delivery of FSSP receipts by listing their MessageIDs; the values arrive by
 * unmarshalling the request body.
 */
package ru.welvatec.abonent.fssp_v1;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.ArrayList;
import java.util.List;

/**
 * Подтверждение доставки квитанций ФССП: их MessageID
 */
@XmlRootElement(name = "PbConfirmationMessagesRequest")
@XmlAccessorType(XmlAccessType.FIELD)
public class PbConfirmationMessagesRequest {

    /**
     * One repeated MessageID element per receipt. There is no setter, so callers read or add
     * through the live list.
     */
    @XmlElement(name = "MessageID", required = true)
    private List<String> messageID = new ArrayList<>();

    public List<String> getMessageID() {
        return messageID;
    }
}
