/*
 * Request for new FSSP packages of one abonent: it inherits LastGUID and PageSize and adds
 * IdAbonent. As a JAXB subtype, the inherited elements come first in the XML, followed by
 * IdAbonent.
 */
package ru.welvatec.abonent.fssp_v1;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

/**
 * Запрос новых пакетов ФССП абонента IdAbonent; страница - как у квитанций
 */
@XmlRootElement(name = "PbInquiryDocumentsMessageRequest")
@XmlAccessorType(XmlAccessType.FIELD)
public class PbInquiryDocumentsMessageRequest extends PbInquiryDocumentsAnswerResultRequest {

    @XmlElement(name = "IdAbonent", required = true)
    private String idAbonent;

    public String getIdAbonent() {
        return idAbonent;
    }
}
