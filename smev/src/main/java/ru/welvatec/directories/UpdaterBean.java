/*
 * Loads the utility-provider directory from files. scanHSDir walks the update directory in name
 * order, unmarshals each file into a ProviderListResult and passes it to loadProviders through the
 * container, so each file commits in its own transaction. loadProviders removes the existing
 * providers for every INN in the file before inserting the new ones, then journals the count. A
 * file that fails to parse or load gets a failure journal entry and goes to the error archive; a
 * loaded file goes to the success archive.
 */
package ru.welvatec.directories;

import jakarta.ejb.EJB;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionAttribute;
import jakarta.ejb.TransactionAttributeType;
import jakarta.persistence.EntityManager;
import jakarta.persistence.PersistenceContext;
import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.lang3.exception.ExceptionUtils;

import ru.welvatec.directories.entity.UpdaterJournal;
import ru.welvatec.directories.exceptions.UpdaterException;
import ru.welvatec.directories.hs.ProviderListResult;
import ru.welvatec.directories.hs.entity.HSProvider;
import ru.welvatec.smev.Config;

/**
 * Загрузка справочника поставщиков услуг ЖКХ: файл обновления - документ ProviderListResult;
 * поставщики каждого ИНН из файла заменяют прежние записи с этим ИНН
 */
@Stateless
public class UpdaterBean implements UpdaterLocal {

    private static final Logger LOGGER = Logger.getLogger(UpdaterBean.class.getName());

    @PersistenceContext(unitName = "smev")
    EntityManager em;

    @EJB
    Config config;

    /**
     * Этот же бин через контейнер: каждый файл загружается в своей транзакции
     */
    @EJB
    UpdaterLocal self;

    @Override
    public void scanHSDir() throws UpdaterException {
        if (config.getPathUpdate() == null) {
            throw new UpdaterException("Не задан каталог источника обновлений справочников (ключ updater.path)");
        }
        List<Path> files;
        // Files.list keeps the directory open, so try-with-resources closes the stream.
        // Subdirectories are skipped, and sorting by path processes files in lexicographic name
        // order.
        try (Stream<Path> entries = Files.list(Paths.get(config.getPathUpdate()))) {
            files = entries.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        } catch (IOException ex) {
            throw new UpdaterException("Ошибка чтения каталога обновлений " + config.getPathUpdate(), ex);
        }
        for (Path file : files) {
            UpdaterJournal journal;
            String archive;
            try {
                // Unmarshalling by declared type accepts the file whatever its root element name
                // is.
                ProviderListResult providers = JAXBContext.newInstance(ProviderListResult.class).createUnmarshaller()
                        .unmarshal(new StreamSource(file.toFile()), ProviderListResult.class).getValue();
                // Called through self, not this, so that REQUIRES_NEW applies. Each file's data
                // commits or rolls back on its own, and a later failure does not undo files
                // already loaded.
                journal = self.loadProviders(providers, file.getFileName().toString());
                archive = config.getPathUpdateArhOk();
            } catch (JAXBException | RuntimeException ex) {
                // A runtime exception from loadProviders, such as a blank INN, arrives here
                // wrapped by the container, after its new transaction has already been rolled
                // back.
                LOGGER.log(Level.WARNING, "Ошибка загрузки файла обновления " + file, ex);
                // The journal stores the root cause text, for example "IllegalArgumentException: У
                // поставщика не указан ИНН", rather than the message of the container's wrapper.
                journal = new UpdaterJournal(HSProvider.class.getName(), file.getFileName().toString(), false,
                        "Ошибка загрузки: " + ExceptionUtils.getRootCauseMessage(ex));
                // Persisted in this method's transaction, not in the one that loadProviders rolled
                // back.
                em.persist(journal);
                archive = config.getPathUpdateArhErr();
            }
            try {
                // REPLACE_EXISTING overwrites an archived file of the same name. Moving the file
                // out keeps it from being loaded again on the next scan.
                Files.move(file, Paths.get(archive).resolve(file.getFileName()), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException ex) {
                // A failed move stops the scan, and the remaining files stay in the directory.
                throw new UpdaterException("Ошибка переноса файла " + file + " в архив " + archive, ex);
            }
            LOGGER.info("Файл обновления " + file + ": " + journal.getMessage());
        }
    }

    /**
     * Заменяет поставщиков каждого ИНН из списка и записывает обновление в журнал
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public UpdaterJournal loadProviders(ProviderListResult list, String source) {
        // The LinkedHashSet drops repeated INNs so each is deleted only once, in first-seen order.
        Set<String> inns = new LinkedHashSet<>();
        for (HSProvider provider : list.getProviders()) {
            // Every INN is checked before any delete, so a bad record aborts the file with no
            // change.
            if (provider.getInn() == null || provider.getInn().isBlank()) {
                throw new IllegalArgumentException("У поставщика не указан ИНН");
            }
            inns.add(provider.getInn());
        }
        for (String inn : inns) {
            // Deletes run before the inserts so the new rows are not removed. For example, INNs A,
            // B, A give two deletes and three inserts, journaled as "Загружено поставщиков: 3".
            em.createNamedQuery("HSProvider.deleteByInn").setParameter("inn", inn).executeUpdate();
        }
        list.getProviders().forEach(em::persist);
        // An empty list deletes nothing and journals a count of 0.
        UpdaterJournal journal = new UpdaterJournal(HSProvider.class.getName(), source, true,
                "Загружено поставщиков: " + list.getProviders().size());
        em.persist(journal);
        return journal;
    }
}
