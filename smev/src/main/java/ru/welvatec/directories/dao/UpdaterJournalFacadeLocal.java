package ru.welvatec.directories.dao;

import jakarta.ejb.Local;

import java.util.Date;

import ru.welvatec.directories.UpdaterJournalListResult;
import ru.welvatec.directories.exceptions.ProviderUpdateNotFoundException;

/**
 * Чтение журнала обновлений справочников
 */
@Local
public interface UpdaterJournalFacadeLocal {

    /**
     * Записи журнала об обновлениях справочника данного класса начиная с указанного момента
     *
     * @throws ProviderUpdateNotFoundException если таких записей нет
     */
    UpdaterJournalListResult findProviderUpdate(Date byDate, String updatedClassName)
            throws ProviderUpdateNotFoundException;
}
