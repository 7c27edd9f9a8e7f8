package ru.welvatec.abonent.fssp_v1;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.welvatec.abonent.AbonentReceivedRequests;

/**
 * Новые пакеты ФССП абонента (MessageID и содержимое пакета) или ошибка
 */
@XmlRootElement(name = "PbInquiryDocumentsMessageResponse")
public class PbInquiryDocumentsMessageResponse extends AbonentReceivedRequests {
}
