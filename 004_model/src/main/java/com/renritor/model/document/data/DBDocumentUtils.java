/*
 * Writes values as JSON text with one shared Gson instance whose adapters render BSON types in
 * shell style, as the expected strings in the model test show.
 */
package com.renritor.model.document.data;

import com.renritor.db.mongodb.model.MGTypeConverters;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Date;

import org.bson.BsonTimestamp;
import org.bson.types.Binary;
import org.bson.types.Decimal128;
import org.bson.types.ObjectId;
import org.jkiss.dbeaver.model.DBPDataSource;

/**
 * Document value helpers.
 */
public class DBDocumentUtils {

    private static final Gson GSON = new GsonBuilder()
        .disableHtmlEscaping()
        .registerTypeAdapter(ObjectId.class, MGTypeConverters.ObjectIdTypeAdapter.INSTANCE)
        .registerTypeAdapter(Binary.class, MGTypeConverters.UUIDTypeAdapter.INSTANCE)
        .registerTypeAdapter(Decimal128.class, new MGTypeConverters.Decimal128TypeConverter())
        .registerTypeAdapter(Date.class, new MGTypeConverters.ISODateTypeConverter())
        .registerTypeAdapter(BsonTimestamp.class, new MGTypeConverters.BsonTimestampConverter())
        .create();

    /**
     * JSON text of a value, BSON values written in shell style.
     */
    public static String convertValueToJson(DBPDataSource dataSource, Object value) {
        return GSON.toJson(value);
    }
}
