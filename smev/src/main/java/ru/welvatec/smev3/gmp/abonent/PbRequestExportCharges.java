/*
 * JAXB root for a charge export request to the state payments system. NAMESPACE also qualifies
 * PbResponseExportCharges, and GmpService uses it for both sides.
 */
package ru.welvatec.smev3.gmp.abonent;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.welvatec.abonent.AbonentRequest;

/**
 * Запрос на экспорт сущностей (начислений) из ГИС ГМП
 */
@XmlRootElement(name = "PbRequestExportCharges", namespace = PbRequestExportCharges.NAMESPACE)
public class PbRequestExportCharges extends AbonentRequest {

    public static final String NAMESPACE = "urn:welvatec-ru:abonent:gmp.charges.v1.0";
}
