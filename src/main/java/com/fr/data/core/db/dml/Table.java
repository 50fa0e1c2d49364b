package com.fr.data.core.db.dml;

/**
 * A database table, by name.
 */
public class Table {
    private final String name;

    public Table(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
