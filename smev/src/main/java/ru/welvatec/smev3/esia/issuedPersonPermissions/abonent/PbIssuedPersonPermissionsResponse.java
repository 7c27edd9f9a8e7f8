package ru.welvatec.smev3.esia.issuedPersonPermissions.abonent;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.welvatec.abonent.AbonentResponse;

/**
 * Ответ ЕСИА: перечень согласий пользователя, выданных организации
 */
@XmlRootElement(name = "PbIssuedPersonPermissionsResponse", namespace = PbIssuedPersonPermissionsRequest.NAMESPACE)
public class PbIssuedPersonPermissionsResponse extends AbonentResponse {
}
