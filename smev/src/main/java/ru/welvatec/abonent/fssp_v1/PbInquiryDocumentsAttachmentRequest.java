/*
 * Names one attachment of an FSSP package: the package MessageID, required in the mapping, and the
 * file name. There are only getters, so the values arrive by unmarshalling.
 */
package ru.welvatec.abonent.fssp_v1;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

/**
 * Запрос вложения пакета ФССП: MessageID пакета и имя файла
 */
@XmlRootElement(name = "PbInquiryDocumentsAttachmentRequest")
@XmlAccessorType(XmlAccessType.FIELD)
public class PbInquiryDocumentsAttachmentRequest {

    @XmlElement(name = "MessageID", required = true)
    private String messageID;

    /**
     * Optional; getAttachmentFileName returns null when the element is absent.
     */
    @XmlElement(name = "AttachmentFileName")
    private String attachmentFileName;

    public String getMessageID() {
        return messageID;
    }

    public String getAttachmentFileName() {
        return attachmentFileName;
    }
}
