/*
 * Tests how UpdaterBean.scanHSDir processes provider update files from the configured update
 * directory, archiving each file to an ok or err directory and journalling the outcome. setUp
 * points a Config subclass at temporary directories. It gives the bean a proxy EntityManager that
 * records persisted objects and returns one proxy Query for every other call. That query records
 * each setParameter value as a replaced INN and answers any other call with 0.
 */
package ru.welvatec.directories;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jakarta.persistence.EntityManager;
import jakarta.persistence.Query;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.welvatec.directories.entity.UpdaterJournal;
import ru.welvatec.directories.exceptions.UpdaterException;
import ru.welvatec.directories.hs.entity.HSProvider;
import ru.welvatec.smev.Config;

/**
 * Загрузка файлов обновлений справочника поставщиков ЖКХ: успешные и ошибочные файлы
 */
class UpdaterBeanTest {

    @TempDir
    Path dir;

    private Path updates;

    private final List<Object> persisted = new ArrayList<>();

    private final List<Object> replacedInns = new ArrayList<>();

    private final UpdaterBean bean = new UpdaterBean();

    @BeforeEach
    void setUp() throws Exception {
        // The self field is pointed at the bean itself, so anything scanHSDir routes through self
        // runs on this same instance without a container.
        bean.self = bean;
        updates = Files.createDirectories(dir.resolve("updates"));
        Files.createDirectories(dir.resolve("ok"));
        Files.createDirectories(dir.resolve("err"));
        bean.config = new Config() {
            @Override
            public String getPathUpdate() {
                return updates.toString();
            }

            @Override
            public String getPathUpdateArhOk() {
                return dir.resolve("ok").toString();
            }

            @Override
            public String getPathUpdateArhErr() {
                return dir.resolve("err").toString();
            }
        };
        // setParameter records its second argument, the bound value, and returns the proxy so
        // chained calls keep working; any other call on the query, such as executing it, returns
        // 0.
        Query delete = (Query) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{Query.class},
                (proxy, method, args) -> {
                    if ("setParameter".equals(method.getName())) {
                        replacedInns.add(args[1]);
                        return proxy;
                    }
                    return 0;
                });
        bean.em = (EntityManager) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{EntityManager.class},
                (proxy, method, args) -> {
                    if ("persist".equals(method.getName())) {
                        persisted.add(args[0]);
                        return null;
                    }
                    return delete;
                });
    }

    private UpdaterJournal journal() {
        // Returns the first UpdaterJournal recorded; orElseThrow fails the test if the scan
        // journalled nothing.
        return persisted.stream().filter(UpdaterJournal.class::isInstance).map(UpdaterJournal.class::cast)
                .findFirst().orElseThrow();
    }

    @Test
    void goodFileReplacesTheProvidersOfItsInnsAndGoesToTheOkArchive() throws Exception {
        Files.writeString(updates.resolve("hs.xml"), "<ProviderListResult>"
                + "<Provider><Inn>5321101169</Inn><Bic>044525219</Bic><Account>40911810800181000440</Account></Provider>"
                + "<Provider><Inn>5321101169</Inn><Kpp>532101001</Kpp></Provider>"
                + "<Provider><Inn>7700000000</Inn></Provider></ProviderListResult>");
        bean.scanHSDir();

        // The repeated INN is bound once: three providers with two distinct INNs give two values,
        // in the order they first appear.
        assertEquals(List.of("5321101169", "7700000000"), replacedInns);
        // Taking index 0 relies on the providers being persisted before the journal entry.
        HSProvider first = (HSProvider) persisted.get(0);
        assertEquals("40911810800181000440", first.getAccount());
        assertEquals(3, persisted.stream().filter(HSProvider.class::isInstance).count());
        assertTrue(journal().isSuccess());
        assertEquals("hs.xml", journal().getSource());
        // A processed file is moved out of the update directory into the ok archive, not copied.
        assertTrue(Files.exists(dir.resolve("ok/hs.xml")));
        assertFalse(Files.exists(updates.resolve("hs.xml")));
    }

    @Test
    void brokenFilesAreJournalledAsErrorsAndGoToTheErrorArchive() throws Exception {
        Files.writeString(updates.resolve("broken.xml"), "<ProviderListResult><Provider>");
        bean.scanHSDir();
        assertFalse(journal().isSuccess());
        assertTrue(Files.exists(dir.resolve("err/broken.xml")));

        // Clearing persisted makes journal() find this second scan's entry instead of the first
        // one.
        persisted.clear();
        Files.writeString(updates.resolve("no-inn.xml"), "<ProviderListResult><Provider><Kpp>1</Kpp></Provider></ProviderListResult>");
        bean.scanHSDir();
        assertFalse(journal().isSuccess());
        assertTrue(journal().getMessage().contains("не указан ИНН"));
        // replacedInns is never cleared, so this also shows that the earlier broken file bound no
        // INN.
        assertTrue(replacedInns.isEmpty(), "ошибочный файл ничего не заменяет");
        assertTrue(Files.exists(dir.resolve("err/no-inn.xml")));
    }

    @Test
    void aMissingUpdateDirectoryIsAnUpdaterException() {
        // A plain Config replaces the temporary paths; scanHSDir is expected to fail with
        // UpdaterException when the update directory it names is missing.
        bean.config = new Config();
        assertThrows(UpdaterException.class, bean::scanHSDir);
    }
}
