/*
 * Reads the update journal entries for one directory class from a given moment, using the named
 * query UpdaterJournal.findSince. An empty result becomes ProviderUpdateNotFoundException, so
 * callers get either at least one entry or that exception.
 */
package ru.welvatec.directories.dao;

import jakarta.ejb.Stateless;
import jakarta.persistence.EntityManager;
import jakarta.persistence.PersistenceContext;

import java.util.Date;

import ru.welvatec.directories.UpdaterJournalListResult;
import ru.welvatec.directories.entity.UpdaterJournal;
import ru.welvatec.directories.exceptions.ProviderUpdateNotFoundException;

/**
 * Чтение журнала обновлений справочников
 */
@Stateless
public class UpdaterJournalFacade implements UpdaterJournalFacadeLocal {

    @PersistenceContext(unitName = "smev")
    private EntityManager em;

    @Override
    public UpdaterJournalListResult findProviderUpdate(Date byDate, String updatedClassName)
            throws ProviderUpdateNotFoundException {
        UpdaterJournalListResult result = new UpdaterJournalListResult();
        // updatedClassName must match the class name written into the journal. For example,
        // UpdaterBean records HSProvider.class.getName().
        result.getUpdaterJournal().addAll(em.createNamedQuery("UpdaterJournal.findSince", UpdaterJournal.class)
                .setParameter("updatedClassName", updatedClassName)
                .setParameter("byDate", byDate)
                .getResultList());
        if (result.getUpdaterJournal().isEmpty()) {
            throw new ProviderUpdateNotFoundException("Нет обновлений справочника " + updatedClassName + " с " + byDate);
        }
        return result;
    }
}
