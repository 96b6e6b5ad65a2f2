/*
 * Wraps a java.sql.DriverPropertyInfo so a property's name, value and description can be set in
 * one chained expression; build() returns the same wrapped instance, so a later withDescription
 * call still changes it.
 */
package com.renritor.jdbc.model;

import java.sql.DriverPropertyInfo;

/**
 * Fluent builder of {@link DriverPropertyInfo}
 */
public class DriverPropertyInfoBuilder {

    private final DriverPropertyInfo info;

    private DriverPropertyInfoBuilder(String name, String value) {
        this.info = new DriverPropertyInfo(name, value);
    }

    public static DriverPropertyInfoBuilder from(String name, String value) {
        return new DriverPropertyInfoBuilder(name, value);
    }

    public DriverPropertyInfoBuilder withDescription(String description) {
        info.description = description;
        return this;
    }

    public DriverPropertyInfo build() {
        return info;
    }
}
