package ru.welvatec.smev3.fns.abonent;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.welvatec.abonent.AbonentReply;

/**
 * Ответ банка на принятый запрос ФНС об уточнении информации о суммах выплаченных процентов
 */
@XmlRootElement(name = "PbNALFLPROCResponses", namespace = PbNALFLPROCRequests.NAMESPACE)
public class PbNALFLPROCResponses extends AbonentReply {
}
