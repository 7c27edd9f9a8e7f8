/*
 * Describes one SMEV participant: a fixed id and key container, plus sender settings for the
 * housing and state payment systems that are set after construction. toString joins all of these
 * values into one line.
 */
package ru.welvatec.smev;

import ru.welvatec.eds.KeyBox;

/**
 * Абонент СМЭВ: информационная система банка со своим ключом ЭЦП
 */
public class Abonent {

    private final String id;

    private final KeyBox keyBox;

    /**
     * These settings have setters but no getters here, so inside this class they are used only by
     * toString.
     */
    private String senderName;

    private String hsPaymentOrganizationGuid;

    private String gkhInformationSystemId;

    private String gmpSenderIdentifier;

    private String senderRole;

    /**
     * Тестовый режим: запросы абонента не отправляются в СМЭВ
     */
    private boolean testMode;

    /**
     * id and keyBox are final. If keyBox is null, toString prints "null" for the key.
     */
    public Abonent(String id, KeyBox keyBox) {
        this.id = id;
        this.keyBox = keyBox;
    }

    public String getId() {
        return id;
    }

    public KeyBox getKeyBox() {
        return keyBox;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public void setHsPaymentOrganizationGuid(String hsPaymentOrganizationGuid) {
        this.hsPaymentOrganizationGuid = hsPaymentOrganizationGuid;
    }

    public void setGkhInformationSystemId(String gkhInformationSystemId) {
        this.gkhInformationSystemId = gkhInformationSystemId;
    }

    public void setGmpSenderIdentifier(String gmpSenderIdentifier) {
        this.gmpSenderIdentifier = gmpSenderIdentifier;
    }

    public void setSenderRole(String senderRole) {
        this.senderRole = senderRole;
    }

    public boolean isTestMode() {
        return testMode;
    }

    public void setTestMode(boolean testMode) {
        this.testMode = testMode;
    }

    @Override
    public String toString() {
        // Settings that were never set print as "null". The key part comes from KeyBox.toString,
        // which gives either the certificate subject or a not-loaded note. The test-mode suffix
        // appears only when testMode is true.
        return "Абонент " + id + " (" + senderName + "): ключ " + keyBox
                + "; ГИС ЖКХ " + hsPaymentOrganizationGuid + " / " + gkhInformationSystemId
                + "; ГИС ГМП " + gmpSenderIdentifier + " / " + senderRole
                + (testMode ? "; тестовый режим" : "");
    }
}
