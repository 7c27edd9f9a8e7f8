package ru.welvatec.abonent.fssp_v1;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.welvatec.abonent.AbonentReply;

/**
 * Ответ банка на пакет ФССП MessageID (результат обработки, документы): уходит в СМЭВ
 */
@XmlRootElement(name = "PbInquiryDocumentsAnswerRequest", namespace = PbInquiryDocumentsAnswerRequest.NAMESPACE)
public class PbInquiryDocumentsAnswerRequest extends AbonentReply {

    public static final String NAMESPACE = "urn:welvatec-ru:abonent:fssp.answer.v1.0";
}
