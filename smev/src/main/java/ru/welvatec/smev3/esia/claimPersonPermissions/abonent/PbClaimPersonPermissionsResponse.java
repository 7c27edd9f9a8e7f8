package ru.welvatec.smev3.esia.claimPersonPermissions.abonent;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.welvatec.abonent.AbonentResponse;

/**
 * Ответ ЕСИА: запрос согласий пользователя от организации
 */
@XmlRootElement(name = "PbClaimPersonPermissionsResponse", namespace = PbClaimPersonPermissionsRequest.NAMESPACE)
public class PbClaimPersonPermissionsResponse extends AbonentResponse {
}
