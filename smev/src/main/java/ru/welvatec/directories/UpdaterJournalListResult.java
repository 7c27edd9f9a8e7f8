/*
 * JAXB root that carries journal entries as repeated UpdaterJournal elements, since a bare list
 * cannot be marshalled. UpdaterJournalFacade fills it through the live list that getUpdaterJournal
 * returns.
 */
package ru.welvatec.directories;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.ArrayList;
import java.util.List;

import ru.welvatec.directories.entity.UpdaterJournal;

/**
 * Записи журнала обновлений справочника
 */
@XmlRootElement(name = "UpdaterJournalListResult")
@XmlAccessorType(XmlAccessType.FIELD)
public class UpdaterJournalListResult {

    @XmlElement(name = "UpdaterJournal")
    private List<UpdaterJournal> updaterJournal = new ArrayList<>();

    public List<UpdaterJournal> getUpdaterJournal() {
        return updaterJournal;
    }
}
