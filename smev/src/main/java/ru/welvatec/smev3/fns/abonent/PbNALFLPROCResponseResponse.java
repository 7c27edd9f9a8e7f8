package ru.welvatec.smev3.fns.abonent;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.welvatec.abonent.AbonentResponse;

/**
 * Результат отправки ответа банка на запрос ФНС об уточнении информации о суммах выплаченных процентов
 */
@XmlRootElement(name = "PbNALFLPROCResponseResponse", namespace = PbNALFLPROCRequests.NAMESPACE)
public class PbNALFLPROCResponseResponse extends AbonentResponse {
}
