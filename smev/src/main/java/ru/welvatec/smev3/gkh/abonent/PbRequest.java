/*
 * JAXB root for abonent requests to the housing-services system. NAMESPACE also qualifies
 * PbResponse and the Full and Date elements that GkhService adds.
 */
package ru.welvatec.smev3.gkh.abonent;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.welvatec.abonent.AbonentRequest;

/**
 * Запрос абонента в ГИС ЖКХ
 */
@XmlRootElement(name = "PbRequest", namespace = PbRequest.NAMESPACE)
public class PbRequest extends AbonentRequest {

    public static final String NAMESPACE = "urn:welvatec-ru:abonent:gis-gkh.v1.0";
}
