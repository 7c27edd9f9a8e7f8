package ru.welvatec.smev3.mincifra.abonent;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.welvatec.abonent.AbonentRequest;

/**
 * Запрос в Минцифры на активацию подписки на рассылку реестра иностранных лиц
 */
@XmlRootElement(name = "PbRegistryForeignPersonsActivationRequest", namespace = PbRegistryForeignPersonsActivationRequest.NAMESPACE)
public class PbRegistryForeignPersonsActivationRequest extends AbonentRequest {

    public static final String NAMESPACE = "urn:welvatec-ru:abonent:mincifra.activation.v1.0";
}
