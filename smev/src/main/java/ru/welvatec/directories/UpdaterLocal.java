package ru.welvatec.directories;

import jakarta.ejb.Local;

import ru.welvatec.directories.entity.UpdaterJournal;
import ru.welvatec.directories.exceptions.UpdaterException;
import ru.welvatec.directories.hs.ProviderListResult;

/**
 * Обновление справочников из файлов
 */
@Local
public interface UpdaterLocal {

    /**
     * Загружает все файлы обновлений справочника поставщиков услуг ЖКХ из папки updater.path,
     * переносит каждый в архив успешных или ошибочных и записывает в журнал
     */
    void scanHSDir() throws UpdaterException;

    /**
     * Заменяет поставщиков каждого ИНН из списка и записывает обновление в журнал
     *
     * @param source источник обновления (имя файла, MessageID ответа)
     */
    UpdaterJournal loadProviders(ProviderListResult list, String source);
}
