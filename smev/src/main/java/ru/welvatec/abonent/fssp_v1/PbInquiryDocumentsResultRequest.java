package ru.welvatec.abonent.fssp_v1;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.welvatec.abonent.AbonentReply;

/**
 * Результат приема пакета ФССП: уходит в СМЭВ ответом на пакет MessageID
 */
@XmlRootElement(name = "PbInquiryDocumentsResultRequest", namespace = PbInquiryDocumentsResultRequest.NAMESPACE)
public class PbInquiryDocumentsResultRequest extends AbonentReply {

    public static final String NAMESPACE = "urn:welvatec-ru:abonent:fssp.result.v1.0";
}
