package com.renritor.db.mongodb.data.handlers;

import java.nio.ByteBuffer;
import java.util.UUID;

import org.bson.types.Binary;

/**
 * Value conversions of Mongo objects.
 */
public class MongoObjectValueHandler {

    /**
     * The UUID of a binary value's 16 bytes, most significant first.
     */
    public static UUID fromStandardBinaryUUID(Binary binary) {
        ByteBuffer bytes = ByteBuffer.wrap(binary.getData());
        return new UUID(bytes.getLong(), bytes.getLong());
    }
}
