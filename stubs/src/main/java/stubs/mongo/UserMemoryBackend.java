/*
 * Stand-in for what a MongoDB server offers beyond mongo-java-server's in-memory backend: it answers
 * usersInfo, rolesInfo, createUser, updateUser and currentOp, keeping users in memory and serving them as admin's
 * "system.users" collection, and it lets "system.js" take inserts (stored functions).
 */
package stubs.mongo;

import de.bwaldvogel.mongo.MongoCollection;
import de.bwaldvogel.mongo.MongoDatabase;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.MongoVersion;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import de.bwaldvogel.mongo.bson.Document;
import io.netty.channel.Channel;

import java.util.ArrayList;
import java.util.List;

public class UserMemoryBackend extends MemoryBackend {

    private static final List<String> BUILTIN_ROLES = List.of("read", "readWrite", "dbAdmin", "dbOwner", "userAdmin", "root");

    private final List<Document> users = new ArrayList<>();
    private int operationCount;

    /** A server on a free localhost port reporting the given version. */
    public static MongoServer start(MongoVersion version) {
        MongoServer server = new MongoServer(new UserMemoryBackend().version(version));
        server.bind("localhost", 0);
        return server;
    }

    @Override
    public synchronized Document handleCommand(Channel channel, String databaseName, String command, Document query) {
        Object name = query.get(command);
        switch (command) {
            case "createUser" -> {
                if (findUsers(new Document("user", name).append("db", databaseName)).isEmpty()) {
                    // Only the name and roles are kept; the password and every other createUser
                    // field are dropped, whereas MongoDB stores credentials for the user.
                    users.add(new Document("_id", databaseName + "." + name).append("user", name).append("db", databaseName)
                        .append("roles", query.getOrDefault("roles", List.of())));
                    return ok();
                }
                throw new IllegalArgumentException("User \"" + name + "@" + databaseName + "\" already exists");
            }
            case "updateUser" -> {
                List<Document> found = findUsers(new Document("user", name).append("db", databaseName));
                if (found.isEmpty()) {
                    throw new IllegalArgumentException("Could not find user \"" + name + "@" + databaseName + "\"");
                }
                // Only roles change here; MongoDB's updateUser also changes the password,
                // customData and the other fields it is given.
                if (query.containsKey("roles")) {
                    found.getFirst().put("roles", query.get("roles"));
                }
                return ok();
            }
            case "usersInfo" -> {
                Document filter = new Document("db", databaseName);
                if (name instanceof Document user) {
                    filter = user;
                } else if (name instanceof String user) {
                    filter.put("user", user);
                }
                return ok().append("users", findUsers(filter));
            }
            case "rolesInfo" -> {
                List<Document> roles = new ArrayList<>();
                // The rolesInfo value itself is ignored, so naming a role gives nothing back, and
                // root is listed for every database, while MongoDB defines root only in admin.
                if (Boolean.TRUE.equals(query.get("showBuiltinRoles"))) {
                    for (String role : BUILTIN_ROLES) {
                        roles.add(new Document("role", role).append("db", databaseName).append("isBuiltin", true));
                    }
                }
                return ok().append("roles", roles);
            }
            // Only this command is listed, unlike MongoDB, which reports every operation in
            // progress on the server.
            case "currentOp" -> {
                // The operation in progress is this command itself.
                return ok().append("inprog", List.of(new Document("opid", ++operationCount).append("active", true).append("op", "command")
                    .append("ns", databaseName + ".$cmd").append("command", query).append("client", String.valueOf(channel.remoteAddress()))));
            }
            case "find" -> {
                if ("admin".equals(databaseName) && "system.users".equals(name)) {
                    Document filter = (Document) query.getOrDefault("filter", new Document());
                    return ok().append("cursor", new Document("id", 0L).append("ns", "admin.system.users").append("firstBatch", findUsers(filter)));
                }
            }
            case "insert" -> {
                if ("system.js".equals(name)) {
                    @SuppressWarnings("unchecked")
                    List<Document> documents = (List<Document>) query.get("documents");
                    MongoDatabase database = resolveDatabase(databaseName);
                    MongoCollection<?> functions = database.resolveCollection("system.js", false);
                    (functions == null ? database.createCollectionOrThrowIfExists("system.js") : functions).insertDocuments(documents);
                    return ok().append("n", documents.size());
                }
            }
            default -> {
            }
        }
        return super.handleCommand(channel, databaseName, command, query);
    }

    /** Users whose fields equal every field of the filter. */
    private List<Document> findUsers(Document filter) {
        List<Document> found = new ArrayList<>();
        for (Document user : users) {
            if (filter.entrySet().stream().allMatch(e -> e.getValue().equals(user.get(e.getKey())))) {
                found.add(user);
            }
        }
        return found;
    }

    private static Document ok() {
        return new Document("ok", 1.0);
    }
}
