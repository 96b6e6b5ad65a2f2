/*
 * Stand-in for the host platform's base of relational SQL dialects: the lists of keywords, functions
 * and types a dialect knows, and its query generator.
 */
package org.jkiss.dbeaver.model.impl.sql;

import org.jkiss.dbeaver.model.DBPKeywordType;
import org.jkiss.dbeaver.model.sql.SQLDialect;
import org.jkiss.dbeaver.model.sql.SQLQueryGenerator;

import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public abstract class BasicSQLDialect implements SQLDialect {

    private final Map<String, DBPKeywordType> keywords = new HashMap<>();

    protected void addKeywords(Collection<String> words, DBPKeywordType type) {
        for (String word : words) {
            keywords.put(word.toUpperCase(Locale.ROOT), type);
        }
    }

    protected void addSQLKeywords(Collection<String> words) {
        addKeywords(words, DBPKeywordType.KEYWORD);
    }

    protected void addFunctions(Collection<String> words) {
        addKeywords(words, DBPKeywordType.FUNCTION);
    }

    protected void addDataTypes(Collection<String> words) {
        addKeywords(words, DBPKeywordType.TYPE);
    }

    @Override
    public DBPKeywordType getKeywordType(String word) {
        return keywords.get(word.toUpperCase(Locale.ROOT));
    }

    public SQLQueryGenerator getQueryGenerator() {
        return SQLQueryGenerator.INSTANCE;
    }
}
