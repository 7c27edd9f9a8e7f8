/*
 * Stores one emulator scenario: whether a test-mode request is rejected with a reason or answered
 * with stored XML, and who created and last updated it. The named queries return either all
 * scenarios or those with a given active flag, both in id order.
 */
package ru.welvatec.smev.emulator;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.Id;
import jakarta.persistence.Lob;
import jakarta.persistence.NamedQueries;
import jakarta.persistence.NamedQuery;
import jakarta.persistence.Table;

/**
 * Сценарий эмулятора СМЭВ: ответить на запрос абонента в тестовом режиме или отклонить его
 */
@Entity
@Table(name = "EMULATOR_SCENARIO")
@NamedQueries({
    // The active query takes a boolean parameter, so the same query can find either the active
    // scenarios or all inactive ones.
    @NamedQuery(name = "EmulatorScenario.all", query = "SELECT s FROM EmulatorScenario s ORDER BY s.id"),
    @NamedQuery(name = "EmulatorScenario.active",
            query = "SELECT s FROM EmulatorScenario s WHERE s.active = :active ORDER BY s.id")})
public class EmulatorScenario {

    // Generated when the entity is persisted; getId returns null before that.
    @Id
    @GeneratedValue
    private Long id;

    @Column(name = "NAME", length = 256)
    private String name;

    // The entity itself places no limit on how many rows are active; keeping a single active
    // scenario is the job of the module's activate operation.
    @Column(name = "ACTIVE")
    private boolean active;

    /**
     * true - отклонить запрос, false - ответить
     */
    @Column(name = "REJECT")
    private boolean reject;

    /**
     * Ответ ведомства (XML)
     */
    @Lob
    @Column(name = "ANSWER")
    private String answer;

    /**
     * Причина отказа
     */
    @Column(name = "REASON", length = 4000)
    private String reason;

    // Callers fill createdBy and updatedBy; the entity never sets them itself.
    @Column(name = "CREATED_BY", length = 256)
    private String createdBy;

    @Column(name = "UPDATED_BY", length = 256)
    private String updatedBy;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isReject() {
        return reject;
    }

    public void setReject(boolean reject) {
        this.reject = reject;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public String getUpdatedBy() {
        return updatedBy;
    }

    public void setUpdatedBy(String updatedBy) {
        this.updatedBy = updatedBy;
    }
}
