package ru.welvatec.directories;

import jakarta.ejb.Local;

import ru.welvatec.directories.exceptions.UpdaterException;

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
}
