package ru.welvatec.smev3.mincifra.abonent;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.welvatec.abonent.AbonentReceivedRequests;
import ru.welvatec.abonent.error_v1.SubErrorType;

/**
 * Запросы Минцифры с реестрами иностранных лиц, принятые для абонента
 */
@XmlRootElement(name = "PbRegistryForeignPersonsRequests", namespace = PbRegistryForeignPersonsRequests.NAMESPACE)
public class PbRegistryForeignPersonsRequests extends AbonentReceivedRequests {

    /** Пространство имен запросов Минцифры с реестрами и ответов на них */
    public static final String NAMESPACE = "urn:welvatec-ru:abonent:mincifra.registry.v1.0";

    public void setErrorMessage(SubErrorType error) {
        setError(error);
    }
}
