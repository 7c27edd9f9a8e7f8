package ru.welvatec.smev3.fns.alravo.abonent;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.welvatec.abonent.AbonentRequest;

/**
 * Запрос в ФНС сведений о действующих решениях о приостановлении операций по счетам налогоплательщика
 */
@XmlRootElement(name = "PbFNSPriostanSchRequest", namespace = PbFNSPriostanSchRequest.NAMESPACE)
public class PbFNSPriostanSchRequest extends AbonentRequest {

    public static final String NAMESPACE = "urn:welvatec-ru:abonent:fns.alravo.v1.0";
}
