package ru.welvatec.smev3.fns.rmsp.abonent;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.welvatec.abonent.AbonentResponse;

/**
 * Ответ ФНС со сведениями из реестра малого и среднего предпринимательства
 */
@XmlRootElement(name = "PbRMSPResponse", namespace = PbRMSPRequest.NAMESPACE)
public class PbRMSPResponse extends AbonentResponse {
}
