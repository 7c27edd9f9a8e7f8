package ru.welvatec.smev3.gmp.format;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

/**
 * Запрос в ГИС ГМП: сведения о сертификате ключа проверки электронной подписи участника.
 * Тестовое сообщение помечается элементом TestMessage со значением true.
 */
@XmlRootElement(name = "ImportCertificateRequest", namespace = ImportCertificateRequest.NAMESPACE)
@XmlAccessorType(XmlAccessType.FIELD)
public class ImportCertificateRequest {

    public static final String NAMESPACE = "urn:welvatec-ru:abonent:gmp.certificate.v1.0";

    /** Сертификат в кодировке DER (base64) */
    @XmlElement(name = "Certificate", required = true)
    private byte[] certificate;

    /** Признак тестового сообщения; у рабочего сообщения элемента нет */
    @XmlElement(name = "TestMessage")
    private Boolean testMessage;

    public ImportCertificateRequest() {
    }

    public ImportCertificateRequest(byte[] certificate, boolean test) {
        this.certificate = certificate;
        this.testMessage = test ? Boolean.TRUE : null;
    }
}
