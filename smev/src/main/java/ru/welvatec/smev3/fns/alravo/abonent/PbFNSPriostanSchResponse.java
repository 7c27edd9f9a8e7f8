package ru.welvatec.smev3.fns.alravo.abonent;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.welvatec.abonent.AbonentResponse;

/**
 * Ответ ФНС о действующих решениях о приостановлении операций по счетам налогоплательщика
 */
@XmlRootElement(name = "PbFNSPriostanSchResponse", namespace = PbFNSPriostanSchRequest.NAMESPACE)
public class PbFNSPriostanSchResponse extends AbonentResponse {
}
