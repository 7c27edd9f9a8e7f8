package ru.welvatec.smev3.esia.receivingPersonalData.abonent;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.welvatec.abonent.AbonentResponse;

/**
 * Ответ ЕСИА: персональные данные пользователя при наличии согласия
 */
@XmlRootElement(name = "PbReceivingPersonalDataResponse", namespace = PbReceivingPersonalDataRequest.NAMESPACE)
public class PbReceivingPersonalDataResponse extends AbonentResponse {
}
