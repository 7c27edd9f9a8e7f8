/*
 * Response to a foreign-persons registry subscription activation, bound in the activation
 * request's namespace; setErrorMessage passes its SubErrorType unchanged to the inherited
 * setError.
 */
package ru.welvatec.smev3.mincifra.abonent;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.welvatec.abonent.AbonentResponse;
import ru.welvatec.abonent.error_v1.SubErrorType;

/**
 * Ответ Минцифры на активацию подписки на рассылку реестра
 */
@XmlRootElement(name = "PbRegistryForeignPersonsActivationResponse", namespace = PbRegistryForeignPersonsActivationRequest.NAMESPACE)
public class PbRegistryForeignPersonsActivationResponse extends AbonentResponse {

    public void setErrorMessage(SubErrorType error) {
        setError(error);
    }
}
