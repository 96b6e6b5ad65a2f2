/*
 * Loads and saves Slack profiles in two stores: the profile list as a JSON array in
 * slack-profiles.json under the workspace metadata folder, and each profile's secrets as a JSON
 * map in the workspace secure storage under a key built from its id. getProfiles parses the file
 * again on every call, so callers always get new objects, and edits only persist through
 * setProfiles, which rewrites both stores. The JSON entry decides the profile kind: one with
 * clientId is read as an OAuth profile, one without as a token profile. Secrets reach a profile
 * through loadSecrets, which SlackProfile.resolveSecrets calls.
 */
package com.renritor.data.transfer.slack.profile;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;
import com.renritor.data.transfer.slack.SlackScope;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.app.DBPWorkspace;
import org.jkiss.dbeaver.model.preferences.DBPPreferenceStore;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.utils.CommonUtils;

/**
 * The stored Slack profiles: the list in the workspace's configuration, each profile's secrets
 * apart in the secure storage. Profiles come back with their secrets unresolved.
 */
public final class SlackProfileManager {

    private static final String PROFILES_FILE = "slack-profiles.json";
    /**
     * The secure-storage key of a profile is this prefix plus its id, so the id "abc" gives the
     * key "slack.profile.abc".
     */
    private static final String SECRETS_KEY_PREFIX = "slack.profile.";

    /**
     * Created eagerly once; the private constructor keeps outside code from making other
     * instances.
     */
    private static final SlackProfileManager INSTANCE = new SlackProfileManager();

    /**
     * Turns each profile's secrets map into JSON text and back.
     */
    private final Gson gson = new Gson();

    private SlackProfileManager() {
    }

    public static SlackProfileManager getInstance() {
        return INSTANCE;
    }

    /** New instances of the stored profiles, in stored order. */
    public synchronized List<SlackProfile> getProfiles() {
        // Synchronized on the manager like setProfiles, so a read and a rewrite in this process do
        // not run at the same time; with no file yet the result is an empty list.
        List<SlackProfile> profiles = new ArrayList<>();
        Path file = getProfilesFile();
        if (!Files.exists(file)) {
            return profiles;
        }
        try {
            for (JsonElement element : JsonParser.parseString(Files.readString(file)).getAsJsonArray()) {
                profiles.add(readProfile(element.getAsJsonObject()));
            }
        } catch (IOException | RuntimeException e) {
            // A read or parse failure is shown to the user instead of thrown, and the profiles
            // read before the bad entry are still returned, so a damaged file gives a partial or
            // empty list.
            DBWorkbench.getPlatformUI().showError("Slack profiles", "Cannot read " + file, e);
        }
        return profiles;
    }

    /** The stored profile with this id, or null. */
    public SlackProfile getProfile(String id) {
        // Reparses the whole file for each lookup; if ids repeat, the first stored entry wins.
        return getProfiles().stream().filter(profile -> profile.getId().equals(id)).findFirst().orElse(null);
    }

    /** Replaces the stored list; secrets of profiles no longer listed are removed. */
    public synchronized void setProfiles(List<SlackProfile> profiles) throws DBException {
        DBPPreferenceStore secureStorage = getWorkspace().getSecureStorage();
        // Clears the secrets of every profile stored so far before writing the new ones, so an id
        // in both lists ends with its new secrets and an id only in the old list ends with none.
        for (SlackProfile stored : getProfiles()) {
            secureStorage.setValue(SECRETS_KEY_PREFIX + stored.getId(), null);
        }
        JsonArray list = new JsonArray();
        for (SlackProfile profile : profiles) {
            list.add(writeProfile(profile));
            // Each profile's secrets map is stored as JSON text, e.g. a token profile's map holds
            // one "token" entry.
            secureStorage.setValue(SECRETS_KEY_PREFIX + profile.getId(), gson.toJson(profile.getSecrets()));
        }
        try {
            // Creates the metadata folder if needed, then writes the whole array in place of the
            // old file.
            Files.createDirectories(getProfilesFile().getParent());
            Files.writeString(getProfilesFile(), list.toString());
        } catch (IOException e) {
            throw new DBException("Cannot save Slack profiles", e);
        }
    }

    Map<String, String> loadSecrets(String id) throws DBException {
        String secrets = getWorkspace().getSecureStorage().getString(SECRETS_KEY_PREFIX + id);
        // Nothing stored gives an empty mutable map instead of null, so setSecrets still gets a
        // map and a token profile ends with a null token.
        if (CommonUtils.isEmpty(secrets)) {
            return new HashMap<>();
        }
        try {
            // The TypeToken carries the generic type so Gson builds a Map of strings; malformed
            // stored text becomes a DBException naming the profile id.
            return gson.fromJson(secrets, new TypeToken<Map<String, String>>() { }.getType());
        } catch (RuntimeException e) {
            throw new DBException("Cannot read the secrets of Slack profile " + id, e);
        }
    }

    private static JsonObject writeProfile(SlackProfile profile) {
        JsonObject json = new JsonObject();
        json.addProperty("id", profile.getId());
        json.addProperty("name", profile.getStoredName());
        // Only OAuth profiles get a clientId, and readProfile uses the presence of that key to
        // choose the kind; no secret is written to this file.
        if (profile instanceof SlackOAuthProfile oauth) {
            json.addProperty("clientId", oauth.getClientId());
            SlackOAuthProfile.AuthorizationParameters parameters = oauth.getAuthorizationParameters();
            // The four authorization fields are written together or not at all; readProfile uses
            // scopeType to decide whether to read them back.
            if (parameters != null) {
                json.addProperty("callbackEndpoint", parameters.callbackEndpoint());
                json.addProperty("callbackPort", parameters.callbackPort());
                json.addProperty("scopeType", parameters.scopeType().name());
                JsonArray scopes = new JsonArray();
                // Scopes are stored by enum constant name and read back with valueOf, so renaming
                // a constant makes stored entries fail to load.
                parameters.scopes().forEach(scope -> scopes.add(scope.name()));
                json.add("scopes", scopes);
            }
        }
        return json;
    }

    private static SlackProfile readProfile(JsonObject json) {
        String id = json.get("id").getAsString();
        String name = json.has("name") ? json.get("name").getAsString() : null;
        if (!json.has("clientId")) {
            // Built without a token; the token comes later from secure storage through
            // resolveSecrets.
            return new SlackTokenProfile(id, name, null);
        }
        SlackOAuthProfile.AuthorizationParameters parameters = null;
        // An entry with scopeType must also hold callbackEndpoint, callbackPort and scopes, or
        // reading throws and getProfiles reports the error.
        if (json.has("scopeType")) {
            Set<SlackScope> scopes = EnumSet.noneOf(SlackScope.class);
            json.getAsJsonArray("scopes").forEach(scope -> scopes.add(SlackScope.valueOf(scope.getAsString())));
            parameters = new SlackOAuthProfile.AuthorizationParameters(
                json.get("callbackEndpoint").getAsString(),
                json.get("callbackPort").getAsInt(),
                SlackOAuthProfile.AuthorizationParameters.ScopeType.valueOf(json.get("scopeType").getAsString()),
                scopes
            );
        }
        return new SlackOAuthProfile(id, name, json.get("clientId").getAsString(), null, parameters, null);
    }

    private static DBPWorkspace getWorkspace() {
        return DBWorkbench.getPlatform().getWorkspace();
    }

    private static Path getProfilesFile() {
        // Resolved on each call, so it follows whatever workspace the platform has at that moment.
        return getWorkspace().getMetadataFolder().resolve(PROFILES_FILE);
    }
}
