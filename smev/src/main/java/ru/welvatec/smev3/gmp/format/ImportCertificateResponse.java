/*
 * Answer to a certificate submission, in the same namespace as ImportCertificateRequest.
 * GmpService fills only Id, with the request's MessageID, and leaves the protocol list empty.
 */
package ru.welvatec.smev3.gmp.format;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.ArrayList;
import java.util.List;

import ru.welvatec.smev3.gmp.format.common.ImportProtocolType;

/**
 * Ответ ГИС ГМП на сведения о сертификате: идентификатор и протокол приема
 */
@XmlRootElement(name = "ImportCertificateResponse", namespace = ImportCertificateRequest.NAMESPACE)
@XmlAccessorType(XmlAccessType.FIELD)
public class ImportCertificateResponse {

    /**
     * Written as an XML attribute. After sending, it holds the MessageID of the request.
     */
    @XmlAttribute(name = "Id")
    private String id;

    /**
     * Starts as an empty list. There is no setter; the getter returns this same list, so callers
     * add entries to it directly.
     */
    @XmlElement(name = "ImportProtocol")
    private List<ImportProtocolType> importProtocol = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<ImportProtocolType> getImportProtocol() {
        return importProtocol;
    }
}
