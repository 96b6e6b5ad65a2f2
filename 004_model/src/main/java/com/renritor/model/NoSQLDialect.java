package com.renritor.model;

import java.util.ArrayList;
import java.util.List;

import org.jkiss.dbeaver.model.impl.sql.BasicSQLDialect;

/**
 * Base of the dialects of non-SQL query languages. Beside the keyword lists it keeps the words that a
 * statement may start with, offered first in completion.
 */
public abstract class NoSQLDialect extends BasicSQLDialect {

    private final List<String> completionStatementKeywords = new ArrayList<>();

    protected void addCompletionStatementKeywords(String[] keywords) {
        completionStatementKeywords.addAll(List.of(keywords));
    }

    public List<String> getCompletionStatementKeywords() {
        return completionStatementKeywords;
    }
}
