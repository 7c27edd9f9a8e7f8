package ru.welvatec.abonent.fssp_v1;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.welvatec.abonent.AbonentResponse;

/**
 * Результат подтверждения доставки квитанций: пустой или ошибка
 */
@XmlRootElement(name = "PbConfirmationMessagesResponse")
public class PbConfirmationMessagesResponse extends AbonentResponse {
}
