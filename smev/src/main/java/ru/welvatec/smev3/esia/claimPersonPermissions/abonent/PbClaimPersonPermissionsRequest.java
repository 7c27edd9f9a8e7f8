/*
 * Root XML element for the ESIA claim-person-permissions request; its URN also names the response.
 */
package ru.welvatec.smev3.esia.claimPersonPermissions.abonent;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.welvatec.abonent.AbonentRequest;

/**
 * Запрос в ЕСИА: запрос согласий пользователя от организации
 */
@XmlRootElement(name = "PbClaimPersonPermissionsRequest", namespace = PbClaimPersonPermissionsRequest.NAMESPACE)
public class PbClaimPersonPermissionsRequest extends AbonentRequest {

    /**
     * Shared by the response class and EsiaService's namespace map, so a change moves both.
     */
    public static final String NAMESPACE = "urn:welvatec-ru:abonent:esia.claimPersonPermissions.v1.0";
}
