/*
 * Gson adapters that write BSON-specific values, ObjectId, binary UUIDs, Decimal128, dates and
 * BSON timestamps, as JSON text close to the MongoDB shell form. Most use JsonWriter.jsonValue,
 * which inserts the text raw and unquoted, so the output may be shell syntax rather than strict
 * JSON. Every streaming read method throws IOException; only the date and timestamp converters can
 * parse values back, through their JsonDeserializer side, used when Gson works on a JSON tree.
 */
package com.renritor.db.mongodb.model;

import com.renritor.db.mongodb.data.handlers.MongoObjectValueHandler;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Date;

import org.bson.BsonTimestamp;
import org.bson.types.Binary;
import org.bson.types.Decimal128;
import org.bson.types.ObjectId;
import org.jkiss.dbeaver.model.data.json.JSONUtils;
import org.jkiss.utils.Base64;

public class MGTypeConverters {
    /**
     * Writes ObjectId("<hex>") as a raw token, so the value keeps its shell constructor form
     * instead of becoming a quoted string.
     */
    public static class ObjectIdTypeAdapter extends TypeAdapter<ObjectId> {
        public static final ObjectIdTypeAdapter INSTANCE = new ObjectIdTypeAdapter();

        @Override
        public void write(JsonWriter jsonWriter, ObjectId objectId) throws IOException {
            jsonWriter.jsonValue("ObjectId(\"" + objectId.toString() + "\")");
        }

        @Override
        public ObjectId read(JsonReader jsonReader) throws IOException {
            throw new IOException("Unsupported operation");
        }
    }

    public static class UUIDTypeAdapter extends TypeAdapter<Binary> {
        public static final UUIDTypeAdapter INSTANCE = new UUIDTypeAdapter();

        @Override
        public void write(final JsonWriter out, final Binary value) throws IOException {
            // Subtypes 3 and 4 are the BSON UUID binary subtypes, written as UUID("...") through
            // the value handler's conversion.
            switch (value.getType()) {
                case 0x03:
                case 0x04:
                    out.jsonValue("UUID(\"" + MongoObjectValueHandler.fromStandardBinaryUUID(value) + "\")");
                    break;
                default: {
                    // getType is a byte, so the mask makes it unsigned: subtype 0x80 is -128 as a
                    // byte and would print as "ffffff80" without the mask, but gives "80" with it;
                    // there is no zero padding, so subtype 0 prints as "0".
                    String subtype = Integer.toHexString(value.getType() & 0xFF);
                    String base64 = Base64.encode(value.getData());
                    // Any other subtype is written in the extended JSON $binary form, carrying the
                    // data as Base64 and the subtype as hex.
                    out.jsonValue("{ \"$binary\": { \"subType\": \"" + subtype +
                        "\", \"base64\": \"" + base64 + "\" } }");
                }
            }
        }

        @Override
        public Binary read(JsonReader in) throws IOException {
            throw new IOException("Unsupported operation");
        }
    }

    /**
     * Writes the decimal's own string as a bare number token, so its exact digits, such as 1.50,
     * survive instead of passing through a double.
     */
    public static class Decimal128TypeConverter extends TypeAdapter<Decimal128> {

        @Override
        public void write(JsonWriter jsonWriter, Decimal128 decimal128) throws IOException {
            jsonWriter.jsonValue(decimal128.toString());
        }

        @Override
        public Decimal128 read(JsonReader jsonReader) throws IOException {
            throw new IOException("Unsupported operation");
        }
    }

    /**
     * Serves both Gson modes: serialize yields a quoted JSON string for tree output, while write
     * emits the same formatted text unquoted.
     */
    public static class ISODateTypeConverter extends TypeAdapter<Date> implements JsonSerializer<Date>, JsonDeserializer<Date> {
        @Override
        public JsonElement serialize(Date src, Type srcType, JsonSerializationContext context) {
            return new JsonPrimitive(JSONUtils.formatISODate(src));
        }

        @Override
        public Date deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
            // Parses the element's string content back into a Date through JSONUtils.
            return JSONUtils.parseDate(json.getAsString());
        }

        @Override
        public void write(JsonWriter jsonWriter, Date date) throws IOException {
            // A null date becomes JSON null instead of failing in the formatter.
            if (date == null) {
                jsonWriter.nullValue();
            } else {
                jsonWriter.jsonValue(JSONUtils.formatISODate(date));
            }
        }

        @Override
        public Date read(JsonReader jsonReader) throws IOException {
            throw new IOException("Unsupported operation");
        }
    }

    /**
     * Shows a BSON timestamp as a date built from its seconds field; the increment part is not
     * written.
     */
    public static class BsonTimestampConverter extends TypeAdapter<BsonTimestamp> implements JsonSerializer<BsonTimestamp>, JsonDeserializer<BsonTimestamp> {
        @Override
        public JsonElement serialize(BsonTimestamp src, Type srcType, JsonSerializationContext context) {
            return new JsonPrimitive(JSONUtils.formatISODate(getDate(src)));
        }

        @Override
        public BsonTimestamp deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
            Date date = JSONUtils.parseDate(json.getAsString());
            // Timestamp keeps seconds, the date keeps milliseconds
            return date == null ? null : new BsonTimestamp((int) (date.getTime() / 1000), 0);
        }

        @Override
        public void write(JsonWriter jsonWriter, BsonTimestamp timestamp) throws IOException {
            // A null timestamp becomes JSON null instead of failing in getDate.
            if (timestamp == null) {
                jsonWriter.nullValue();
            } else {
                jsonWriter.jsonValue(JSONUtils.formatISODate(getDate(timestamp)));
            }
        }

        private static Date getDate(BsonTimestamp timestamp) {
            // Widening to long before multiplying avoids int overflow: 2,000,000,000 seconds times
            // 1000 exceeds the int range.
            return new Date(((long)timestamp.getTime()) * 1000);
        }

        @Override
        public BsonTimestamp read(JsonReader jsonReader) throws IOException {
            throw new IOException("Unsupported operation");
        }
    }

}
