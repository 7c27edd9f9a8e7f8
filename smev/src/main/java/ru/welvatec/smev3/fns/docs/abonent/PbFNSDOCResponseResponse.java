package ru.welvatec.smev3.fns.docs.abonent;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.welvatec.abonent.AbonentResponse;

/**
 * Результат отправки квитанции или ответа банка на запрос ФНС с транспортными контейнерами
 */
@XmlRootElement(name = "PbFNSDOCResponseResponse", namespace = PbFNSDOCRequests.NAMESPACE)
public class PbFNSDOCResponseResponse extends AbonentResponse {
}
