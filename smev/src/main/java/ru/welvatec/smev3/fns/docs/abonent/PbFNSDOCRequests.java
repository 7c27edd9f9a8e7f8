package ru.welvatec.smev3.fns.docs.abonent;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.welvatec.abonent.AbonentReceivedRequests;

/**
 * Запросы ФНС с транспортными контейнерами документов для кредитной организации, принятые для абонента
 */
@XmlRootElement(name = "PbFNSDOCRequests", namespace = PbFNSDOCRequests.NAMESPACE)
public class PbFNSDOCRequests extends AbonentReceivedRequests {

    public static final String NAMESPACE = "urn:welvatec-ru:abonent:fns.fnsdoc.v1.0";
}
