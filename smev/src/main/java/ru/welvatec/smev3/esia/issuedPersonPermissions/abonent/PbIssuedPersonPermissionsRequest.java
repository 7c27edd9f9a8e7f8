/*
 * Root XML element for the ESIA request listing issued user permissions.
 */
package ru.welvatec.smev3.esia.issuedPersonPermissions.abonent;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.welvatec.abonent.AbonentRequest;

/**
 * Запрос в ЕСИА: перечень согласий пользователя, выданных организации
 */
@XmlRootElement(name = "PbIssuedPersonPermissionsRequest", namespace = PbIssuedPersonPermissionsRequest.NAMESPACE)
public class PbIssuedPersonPermissionsRequest extends AbonentRequest {

    /**
     * Reused by PbIssuedPersonPermissionsResponse and EsiaService's namespace map, so both follow
     * any change.
     */
    public static final String NAMESPACE = "urn:welvatec-ru:abonent:esia.issuedPersonPermissions.v1.0";
}
