package ru.welvatec.smev3.fns.docs.abonent;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.welvatec.abonent.AbonentReply;

/**
 * Квитанция банка о принятии запроса ФНС с транспортными контейнерами (ответ на этот запрос)
 */
@XmlRootElement(name = "PbFNSDOCQuittanceRequest", namespace = PbFNSDOCRequests.NAMESPACE)
public class PbFNSDOCQuittanceRequest extends AbonentReply {
}
