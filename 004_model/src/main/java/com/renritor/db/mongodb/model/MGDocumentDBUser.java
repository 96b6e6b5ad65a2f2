/*
 * Models a user account whose commands run against the admin database. Roles are edited as a JSON
 * array string; parseRoles checks that text and turns it into role documents whenever a createUser
 * or updateUser command or the definition text is built. A user read from a server document takes
 * its roles from that document's roles list, while a user created by name starts with "[]" and is
 * marked not persisted. The password lives only in memory and is sent as pwd; refreshObject
 * reloads the roles through usersInfo and clears it.
 */
package com.renritor.db.mongodb.model;

import com.renritor.db.mongodb.exec.MGSession;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.Strictness;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.mongodb.MongoException;
import com.mongodb.client.MongoDatabase;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.bson.Document;
import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPRefreshableObject;
import org.jkiss.dbeaver.model.DBPScriptObject;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.meta.Property;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public class MGDocumentDBUser extends MGUser implements DBPScriptObject, DBPRefreshableObject {

    public static final String PROP_ROLES = "roles";
    public static final String PROP_PASSWORD = "password";

    /**
     * Built-in role names offered for a non-admin database; ADMIN_ROLES below is the superset
     * offered for admin. getBuiltinRoleNames chooses between them.
     */
    private static final List<String> DATABASE_ROLES = List.of(
        "read",
        "readWrite",
        "dbAdmin",
        "dbOwner"
    );

    private static final List<String> ADMIN_ROLES = List.of(
        "read",
        "readWrite",
        "dbAdmin",
        "dbOwner",
        "readAnyDatabase",
        "readWriteAnyDatabase",
        "dbAdminAnyDatabase",
        "userAdminAnyDatabase",
        "clusterAdmin",
        "clusterManager",
        "clusterMonitor",
        "hostManager",
        "backup",
        "restore",
        "root"
    );

    /**
     * Key names used in the createUser, updateUser and usersInfo commands and in the role
     * documents that parseRoles checks.
     */
    private static final String PASSWORD_FIELD = "pwd";
    private static final String ROLE_FIELD = "role";
    private static final String DATABASE_FIELD = "db";
    private static final String USER_FIELD = "user";
    private static final Gson SOURCE_GSON = new GsonBuilder().disableHtmlEscaping().setPrettyPrinting().create();

    private String roles;
    private String password;

    public MGDocumentDBUser(@NotNull MGDataSource dataSource, @NotNull Document user) {
        // The name comes from the document's user field, and the roles must come as a list (see
        // loadRoles).
        super(dataSource, user.getString(USER_FIELD));
        loadRoles(user);
    }

    public MGDocumentDBUser(@NotNull MGDataSource dataSource, @NotNull String name) {
        super(dataSource, name);
        // An empty array passes parseRoles, so a new user can build commands before any role is
        // assigned.
        this.roles = "[]";
        setPersisted(false);
    }

    @Property(viewable = true, editable = true, order = 1)
    @NotNull
    @Override
    public String getName() {
        return super.getName();
    }

    @Property(viewable = true, order = 2)
    @NotNull
    public String getDatabaseName() {
        // Fixed to admin; refreshObject also uses this value as the db filter in usersInfo.
        return "admin";
    }

    @Property(editable = true, updatable = true, hidden = true)
    public String getRoles() {
        return roles;
    }

    public void setRoles(String roles) {
        this.roles = roles;
    }

    @Property(editable = true, updatable = true, password = true, order = 4)
    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @NotNull
    public static List<String> getBuiltinRoleNames(@NotNull String database) {
        return "admin".equals(database) ? ADMIN_ROLES : DATABASE_ROLES;
    }

    @NotNull
    public List<Document> getRoleAssignments() throws DBException {
        // Parses the current roles text on every call, so text that fails validation makes this
        // throw DBException.
        return parseRoles(roles);
    }

    @NotNull
    public List<Document> readAvailableRoles(@NotNull DBRProgressMonitor monitor) throws DBException {
        try (MGSession session = (MGSession) DBUtils.openMetaSession(monitor, this, "Read roles")) {
            MongoDatabase database = getDataSource().getAdminDatabase(session);
            Document command = new Document("rolesInfo", 1).append("showBuiltinRoles", true);
            Document result = database.runCommand(command);
            List<Document> available = result.getList("roles", Document.class);
            // A reply without a roles list yields an empty list instead of null.
            return available == null ? List.of() : available;
        } catch (MongoException e) {
            throw new DBException("Can't read DocumentDB roles", e);
        }
    }

    @NotNull
    public Document getCreateCommand() throws DBException {
        // isBlank rejects whitespace-only names such as "  " as well as empty ones.
        if (getName().isBlank()) {
            throw new DBException("The user name must not be empty");
        }
        // Built through getUpdateCommand with both flags, so the roles are validated and an empty
        // password is rejected. For example, name app, password s and roles
        // [{"role":"read","db":"test"}] give {createUser: "app", pwd: "s", roles: [{role: "read",
        // db: "test"}]}.
        Document updateCommand = getUpdateCommand(true, true);
        updateCommand.remove("updateUser");
        return new Document("createUser", getName())
            .append(PASSWORD_FIELD, updateCommand.get(PASSWORD_FIELD))
            .append(PROP_ROLES, updateCommand.get(PROP_ROLES));
    }

    @NotNull
    public Document getUpdateCommand(boolean changeRoles, boolean changePassword) throws DBException {
        Document command = new Document("updateUser", getName());
        // The name is always included, and each flag adds only its own field. A missing or empty
        // password is rejected only when changePassword is set.
        if (changeRoles) {
            command.append(PROP_ROLES, parseRoles(roles));
        }
        if (changePassword) {
            if (password == null || password.isEmpty()) {
                throw new DBException("The new password must not be empty");
            }
            command.append(PASSWORD_FIELD, password);
        }
        return command;
    }

    @NotNull
    @Override
    public String getObjectDefinitionText(@NotNull DBRProgressMonitor monitor, @NotNull Map<String, Object> options)
        throws DBException {
        // Shows a placeholder instead of the stored password. The roles are still parsed, so
        // invalid roles text makes this method throw.
        Document command = new Document("createUser", getName())
            .append(PASSWORD_FIELD, "<password>")
            .append(PROP_ROLES, parseRoles(roles));
        return "// reconstructed from user metadata; replace <password> before executing\ndb.runCommand("
            + SOURCE_GSON.toJson(command) + ");";
    }

    @Nullable
    @Override
    public MGDocumentDBUser refreshObject(@NotNull DBRProgressMonitor monitor) throws DBException {
        try (MGSession session = (MGSession) DBUtils.openMetaSession(monitor, this, "Read user")) {
            MongoDatabase database = getDataSource().getAdminDatabase(session);
            Document query = new Document(USER_FIELD, getName()).append(DATABASE_FIELD, getDatabaseName());
            Document result = database.runCommand(new Document("usersInfo", query));
            List<Document> users = result.getList("users", Document.class);
            // Returns null when the server has no such user in admin; otherwise the first match is
            // used.
            if (users == null || users.isEmpty()) {
                return null;
            }
            loadRoles(users.getFirst());
            // Any password typed before the refresh is dropped, so it is not sent by a later
            // update command.
            password = null;
            return this;
        } catch (MongoException e) {
            throw new DBException("Can't read DocumentDB user", e);
        }
    }

    private void loadRoles(@NotNull Document user) {
        // Each role document is serialised with toJson, and the results are joined as "[a, b]", so
        // two roles give "[{...}, {...}]". A document without a roles list makes getList return
        // null and the stream call throw NullPointerException.
        roles = user.getList("roles", Document.class).stream()
            .map(Document::toJson)
            .collect(Collectors.joining(", ", "[", "]"));
    }

    @NotNull
    private static List<Document> parseRoles(@NotNull String value) throws DBException {
        try (JsonReader reader = new JsonReader(new StringReader(value))) {
            // Strict mode rejects lenient JSON such as unquoted names or single-quoted strings.
            reader.setStrictness(Strictness.STRICT);
            JsonElement parsed = SOURCE_GSON.getAdapter(JsonElement.class).read(reader);
            // Only one top-level value is allowed and it must be an array, so "{}" and "[] []" are
            // both rejected.
            if (!parsed.isJsonArray() || reader.peek() != JsonToken.END_DOCUMENT) {
                throw new DBException("Roles must be a JSON array");
            }
            List<Document> parsedRoles = new ArrayList<>();
            for (JsonElement element : parsed.getAsJsonArray()) {
                if (!element.isJsonObject()) {
                    throw new DBException("Each role must be an object with role and db fields");
                }
                parsedRoles.add(Document.parse(element.toString()));
            }
            for (Document role : parsedRoles) {
                // Each role must have exactly the two keys role and db, both non-blank strings.
                // {"role":"read","db":"test"} passes, while an extra key or
                // {"role":"","db":"test"} fails.
                if (role == null || role.size() != 2
                    || !(role.get(ROLE_FIELD) instanceof String roleName) || roleName.isBlank()
                    || !(role.get(DATABASE_FIELD) instanceof String database) || database.isBlank()) {
                    throw new DBException("Each role must contain a non-empty role name and database");
                }
            }
            return parsedRoles;
        } catch (IOException | RuntimeException e) {
            throw new DBException("Roles must be a JSON array of objects with role and db fields", e);
        }
    }
}
