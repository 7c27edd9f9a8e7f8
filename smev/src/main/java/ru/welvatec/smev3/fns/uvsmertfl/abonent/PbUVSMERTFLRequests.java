package ru.welvatec.smev3.fns.uvsmertfl.abonent;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.welvatec.abonent.AbonentReceivedRequests;

/**
 * Сведения ФНС о снятии физического лица с учета в связи со смертью, принятые для абонента
 */
@XmlRootElement(name = "PbUVSMERTFLRequests", namespace = PbUVSMERTFLRequests.NAMESPACE)
public class PbUVSMERTFLRequests extends AbonentReceivedRequests {

    public static final String NAMESPACE = "urn:welvatec-ru:abonent:fns.uvsmertfl.v1.0";
}
