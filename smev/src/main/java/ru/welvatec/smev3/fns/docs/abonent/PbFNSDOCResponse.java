package ru.welvatec.smev3.fns.docs.abonent;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.welvatec.abonent.AbonentReply;

/**
 * Ответ банка с вложениями на принятый запрос ФНС с транспортными контейнерами
 */
@XmlRootElement(name = "PbFNSDOCResponse", namespace = PbFNSDOCRequests.NAMESPACE)
public class PbFNSDOCResponse extends AbonentReply {
}
