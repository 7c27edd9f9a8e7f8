/*
 * Stores one journal row for each directory update attempt. The four-argument constructor stamps
 * the current time. The named query findSince returns the rows for one updated class dated at or
 * after a given time, oldest first. After a row is created, its source, success flag and message
 * are the only values read back.
 */
package ru.welvatec.directories.entity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.Id;
import jakarta.persistence.NamedQuery;
import jakarta.persistence.Table;
import jakarta.persistence.Temporal;
import jakarta.persistence.TemporalType;
import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;

import java.util.Date;

/**
 * Запись журнала обновлений справочников: один загруженный файл или ответ
 */
@Entity
@Table(name = "UPDATER_JOURNAL")
@NamedQuery(name = "UpdaterJournal.findSince", query = "SELECT j FROM UpdaterJournal j"
        + " WHERE j.updatedClassName = :updatedClassName AND j.updateDate >= :byDate ORDER BY j.updateDate")
@XmlAccessorType(XmlAccessType.FIELD)
public class UpdaterJournal {

    /**
     * The persistence provider generates the id when the row is inserted, so it stays null before
     * that.
     */
    @Id
    @GeneratedValue
    private Long id;

    /**
     * Класс обновленного справочника
     */
    @Column(name = "UPDATED_CLASS_NAME", length = 256)
    private String updatedClassName;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "UPDATE_DATE")
    private Date updateDate;

    /**
     * Источник обновления (имя файла)
     */
    @Column(name = "SOURCE", length = 1024)
    private String source;

    /**
     * When false, message holds error text instead of a count of loaded records.
     */
    @Column(name = "SUCCESS")
    private boolean success;

    /**
     * Число загруженных записей или текст ошибки
     */
    @Column(name = "MESSAGE", length = 4000)
    private String message;

    public UpdaterJournal() {
    }

    /**
     * updateDate is taken from the clock when the object is constructed, not when it is persisted,
     * so a row built early and saved later keeps the earlier time.
     */
    public UpdaterJournal(String updatedClassName, String source, boolean success, String message) {
        this.updatedClassName = updatedClassName;
        this.updateDate = new Date();
        this.source = source;
        this.success = success;
        this.message = message;
    }

    public String getSource() {
        return source;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
