package ru.welvatec.abonent.fssp_v1;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.welvatec.abonent.AbonentResponse;

/**
 * Отправленный ответ на пакет ФССП: MessageID ответа и статус или ошибка
 */
@XmlRootElement(name = "PbInquiryDocumentsAnswerResponse")
public class PbInquiryDocumentsAnswerResponse extends AbonentResponse {
}
