/*
 * Returns an attachment's bytes or an error, and null fields are omitted.
 * PbInquiryDocumentsAttachmentResultResponse reuses it under its own root element.
 */
package ru.welvatec.abonent.service_v1;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import ru.welvatec.abonent.error_v1.SubErrorType;

/**
 * Вложение (Data, base64) или ошибка
 */
@XmlRootElement(name = "PbAttachmentResponse")
public class PbAttachmentResponse {

    /**
     * JAXB writes byte[] as base64 text by default, so Data holds the encoded file.
     */
    @XmlElement(name = "Data")
    private byte[] data;

    @XmlElement(name = "Error")
    private SubErrorType error;

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public SubErrorType getError() {
        return error;
    }

    public void setError(SubErrorType error) {
        this.error = error;
    }
}
