/*
 * Tests KeyBox loading a private key and certificate either from a PKCS12 file or from a
 * provider's key store type, and KeyBox.Factory resolving providers by class name. createStore
 * runs the JDK keytool once for the class to generate an RSA key pair under alias bank1 in a
 * temporary store, which the file-based tests read.
 */
package ru.welvatec.eds;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.Security;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class KeyBoxTest {

    private static final char[] PASSWORD = "changeit".toCharArray();

    @TempDir
    static Path dir;

    private static File store;

    @BeforeAll
    static void createStore() throws Exception {
        store = dir.resolve("bank1.p12").toFile();
        Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", "changeit",
                "-alias", "bank1", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=bank1")
                .redirectErrorStream(true).start();
        // keytool's merged output is drained before waitFor so it cannot block on a full pipe;
        // exit code 0 means the store was written.
        keytool.getInputStream().readAllBytes();
        assertEquals(0, keytool.waitFor());
    }

    @Test
    void keyStoreFileGivesItsKeyEntry() throws KeyBoxException {
        // With a null provider and a null store type, the location given is a store file, and its
        // single key entry is expected.
        KeyBox keyBox = KeyBox.Factory.newInstance(null);
        keyBox.initKeysFromStore(null, store.getPath(), PASSWORD);
        assertEquals("RSA", keyBox.getPrivateKey().getAlgorithm());
        assertEquals("CN=bank1", keyBox.getCertificate().getSubjectX500Principal().getName());
    }

    @Test
    void keyStoreFileFailures() throws Exception {
        KeyBox keyBox = KeyBox.Factory.newInstance(null);
        assertThrows(KeyBoxException.class, () -> keyBox.initKeysFromStore(null, store.getPath(), "wrong".toCharArray()));
        // A wrong password and a missing file must both surface as KeyBoxException.
        assertThrows(KeyBoxException.class, () -> keyBox.initKeysFromStore(null, dir.resolve("none.p12").toString(), PASSWORD));

        // A store holding only the certificate copied from the generated one checks the
        // no-private-key message, which includes the file path.
        File certOnly = dir.resolve("cert-only.p12").toFile();
        KeyStore source = KeyStore.getInstance(store, PASSWORD);
        KeyStore target = KeyStore.getInstance("PKCS12");
        // load(null, null) initialises an empty store; a KeyStore must be loaded before entries
        // can be set.
        target.load(null, null);
        target.setCertificateEntry("cert", source.getCertificate("bank1"));
        try (var out = new java.io.FileOutputStream(certOnly)) {
            target.store(out, PASSWORD);
        }
        KeyBoxException noKey = assertThrows(KeyBoxException.class,
                () -> keyBox.initKeysFromStore(null, certOnly.getPath(), PASSWORD));
        assertEquals("В хранилище " + certOnly.getPath() + " нет закрытого ключа", noKey.getMessage());
    }

    @Test
    void keyStoreTypeLoadsTheProvidersStoreAndLooksUpTheAlias() throws IOException {
        // Хранилище типа PKCS12 без файла пусто: алиаса в нем нет
        KeyBoxException ex = assertThrows(KeyBoxException.class,
                () -> KeyBox.Factory.newInstance(null).initKeysFromStore("PKCS12", "bank1", PASSWORD));
        assertEquals("Закрытый ключ bank1 не найден", ex.getMessage());
        // An unknown store type requested from the SUN provider must also fail as KeyBoxException.
        assertThrows(KeyBoxException.class,
                () -> KeyBox.Factory.newInstance(Security.getProvider("SUN")).initKeysFromStore("NOSUCHTYPE", "bank1", PASSWORD));
    }

    @Test
    void providerByClassNameNeedsAProviderClass() throws KeyBoxException {
        // A provider class on the classpath resolves to its provider; a class that is not a
        // provider, or one that cannot be loaded, is rejected.
        assertEquals("JCP", KeyBox.Factory.providerByClassName("ru.CryptoPro.JCP.JCP").getName());
        assertThrows(KeyBoxException.class, () -> KeyBox.Factory.providerByClassName("java.lang.String"));
        assertThrows(KeyBoxException.class, () -> KeyBox.Factory.providerByClassName("no.such.Provider"));
    }
}
