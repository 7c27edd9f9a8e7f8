package ru.welvatec.smev3.fns.uvsmertfl.abonent;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.welvatec.abonent.AbonentResponse;

/**
 * Результат отправки ответа банка на сведения ФНС о снятии физического лица с учета в связи со смертью
 */
@XmlRootElement(name = "PbUVSMERTFLResponseResponse", namespace = PbUVSMERTFLRequests.NAMESPACE)
public class PbUVSMERTFLResponseResponse extends AbonentResponse {
}
