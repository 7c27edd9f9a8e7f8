/*
 * JAXB root element that holds providers as repeated Provider elements. getProviders returns the
 * live list, so callers such as HSBean fill it by adding to it directly.
 */
package ru.welvatec.directories.hs;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.ArrayList;
import java.util.List;

import ru.welvatec.directories.hs.entity.HSProvider;

/**
 * Список поставщиков услуг ЖКХ: файл обновления справочника и ответ на запрос списка
 */
@XmlRootElement(name = "ProviderListResult")
@XmlAccessorType(XmlAccessType.FIELD)
public class ProviderListResult {

    /**
     * Starts as an empty list, so a new result never returns null.
     */
    @XmlElement(name = "Provider")
    private List<HSProvider> providers = new ArrayList<>();

    public List<HSProvider> getProviders() {
        return providers;
    }
}
