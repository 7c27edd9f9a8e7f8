/*
 * Maps a housing-services provider both to table HS_PROVIDER and to the Provider XML type, so the
 * same object can be read from XML and stored. The named queries select or delete all rows with
 * one INN. The generated id is excluded from the XML, and findByInn sorts by it to give a stable
 * order.
 */
package ru.welvatec.directories.hs.entity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.Id;
import jakarta.persistence.NamedQueries;
import jakarta.persistence.NamedQuery;
import jakarta.persistence.Table;
import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlTransient;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Поставщик услуг ЖКХ из справочника ГИС ЖКХ
 */
@Entity
@Table(name = "HS_PROVIDER")
@NamedQueries({
    // JPA bulk deletes bypass the persistence context, so entities with this INN that are already
    // loaded stay in it after the delete.
    @NamedQuery(name = "HSProvider.deleteByInn", query = "DELETE FROM HSProvider p WHERE p.inn = :inn"),
    @NamedQuery(name = "HSProvider.findByInn", query = "SELECT p FROM HSProvider p WHERE p.inn = :inn ORDER BY p.id")})
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Provider", propOrder = {"inn", "kpp", "name", "bic", "account"})
public class HSProvider {

    @Id
    @GeneratedValue
    @XmlTransient
    private Long id;

    // Inn is the only element marked required in the XML type; the other elements may be absent
    // and then stay null.
    @Column(name = "INN", length = 12)
    @XmlElement(name = "Inn", required = true)
    private String inn;

    @Column(name = "KPP", length = 9)
    @XmlElement(name = "Kpp")
    private String kpp;

    @Column(name = "NAME", length = 1024)
    @XmlElement(name = "Name")
    private String name;

    /**
     * БИК банка поставщика
     */
    @Column(name = "BIC", length = 9)
    @XmlElement(name = "Bic")
    private String bic;

    /**
     * Счет поставщика в банке
     */
    @Column(name = "ACCOUNT", length = 20)
    @XmlElement(name = "Account")
    private String account;

    public String getInn() {
        return inn;
    }

    public String getKpp() {
        return kpp;
    }

    public String getBic() {
        return bic;
    }

    public String getAccount() {
        return account;
    }
}
