package ru.welvatec.smev3.fns.abonent;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.welvatec.abonent.AbonentReceivedRequests;

/**
 * Запросы ФНС об уточнении информации о суммах выплаченных физическому лицу процентов по вкладам, принятые для абонента
 */
@XmlRootElement(name = "PbNALFLPROCRequests", namespace = PbNALFLPROCRequests.NAMESPACE)
public class PbNALFLPROCRequests extends AbonentReceivedRequests {

    public static final String NAMESPACE = "urn:welvatec-ru:abonent:fns.nalflproc.v1.0";
}
