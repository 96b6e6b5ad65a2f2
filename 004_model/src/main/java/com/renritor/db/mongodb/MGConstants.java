package com.renritor.db.mongodb;

/**
 * Words of the Mongo editor's dialect and ids that the data source's declaration and its code share.
 */
public class MGConstants {

    /** Id of the SSL network handler declared for the data source in plugin.xml. */
    public static final String HANDLER_SSL = "mongo_ssl";

    public static final String[] JS_KEYWORDS = {
        "break", "case", "catch", "class", "const", "continue", "debugger", "default", "delete", "do", "else",
        "export", "extends", "false", "finally", "for", "function", "if", "import", "in", "instanceof", "let",
        "new", "null", "return", "super", "switch", "this", "throw", "true", "try", "typeof", "undefined", "var",
        "void", "while", "with", "yield"
    };

    public static final String[] SQL_FUNCTIONS = {
        "AVG", "COUNT", "MAX", "MIN", "SUM", "ABS", "ROUND", "LOWER", "UPPER", "LENGTH", "SUBSTR", "CONCAT"
    };

    public static final String[] JS_TYPES = {
        "ObjectId", "ISODate", "Date", "NumberInt", "NumberLong", "NumberDecimal", "Timestamp", "BinData", "UUID", "RegExp"
    };
}
