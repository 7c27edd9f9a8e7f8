package ru.welvatec.abonent.fssp_v1;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.welvatec.abonent.AbonentReceivedRequests;

/**
 * Новые квитанции ФССП (MessageID и содержимое квитанции) или ошибка
 */
@XmlRootElement(name = "PbInquiryDocumentsAnswerResultResponse")
public class PbInquiryDocumentsAnswerResultResponse extends AbonentReceivedRequests {
}
