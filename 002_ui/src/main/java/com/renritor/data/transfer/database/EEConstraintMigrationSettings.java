/*
 * Keeps the primary and foreign key migration flags for each consumer settings object in a static,
 * synchronized weak map, so an entry lasts only while its settings object is still referenced.
 * Every accessor goes through of, which creates a false/false entry on first use; reading a flag
 * therefore also registers the settings.
 */
package com.renritor.data.transfer.database;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import org.jkiss.dbeaver.tools.transfer.database.DatabaseConsumerSettings;

/**
 * The constraint migration flags, kept with the consumer settings they belong to; both are off
 * until set.
 */
public final class EEConstraintMigrationSettings {

    /**
     * WeakHashMap matches keys by equals and hashCode, so the settings class's own equality
     * decides which entry a call finds.
     */
    private static final Map<DatabaseConsumerSettings, EEConstraintMigrationSettings> SETTINGS =
        Collections.synchronizedMap(new WeakHashMap<>());

    private boolean migratePrimaryKeys;
    private boolean migrateForeignKeys;

    /**
     * computeIfAbsent on the synchronized wrapper runs under its lock, so two threads asking at
     * once get the same entry.
     */
    private static EEConstraintMigrationSettings of(DatabaseConsumerSettings settings) {
        return SETTINGS.computeIfAbsent(settings, it -> new EEConstraintMigrationSettings());
    }

    public static boolean isMigratePrimaryKeys(DatabaseConsumerSettings settings) {
        return of(settings).migratePrimaryKeys;
    }

    public static void setMigratePrimaryKeys(DatabaseConsumerSettings settings, boolean migrate) {
        of(settings).migratePrimaryKeys = migrate;
    }

    public static boolean isMigrateForeignKeys(DatabaseConsumerSettings settings) {
        return of(settings).migrateForeignKeys;
    }

    public static void setMigrateForeignKeys(DatabaseConsumerSettings settings, boolean migrate) {
        of(settings).migrateForeignKeys = migrate;
    }
}
