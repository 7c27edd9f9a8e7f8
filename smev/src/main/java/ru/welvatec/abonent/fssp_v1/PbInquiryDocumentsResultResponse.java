package ru.welvatec.abonent.fssp_v1;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.welvatec.abonent.AbonentResponse;

/**
 * Отправленный результат приема пакета: MessageID ответа и статус или ошибка
 */
@XmlRootElement(name = "PbInquiryDocumentsResultResponse")
public class PbInquiryDocumentsResultResponse extends AbonentResponse {
}
