package com.renritor.data.transfer.mail;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.app.DBPWorkspace;
import org.jkiss.dbeaver.runtime.DBWorkbench;

/**
 * Keeps the SMTP profiles in the workspace's configuration file smtp-profiles.json, and their
 * passwords in the workspace's secure storage, keyed by profile id.
 */
public final class SMTPProfileManager {

    private static final String PROFILES_FILE = "smtp-profiles.json"; //$NON-NLS-1$
    private static final Gson GSON = new Gson();

    /** What the configuration file holds for a profile: all but the password. */
    private record StoredProfile(String id, String hostname, int port, String username) {
    }

    private SMTPProfileManager() {
    }

    /**
     * The stored profiles in their order, their passwords not yet resolved.
     */
    public static List<SMTPProfile> getProfiles() {
        Path file = getWorkspace().getMetadataFolder().resolve(PROFILES_FILE);
        List<SMTPProfile> profiles = new ArrayList<>();
        if (!Files.exists(file)) {
            return profiles;
        }
        List<StoredProfile> stored;
        try {
            stored = GSON.fromJson(Files.readString(file), new TypeToken<List<StoredProfile>>() { }.getType());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (StoredProfile profile : stored) {
            profiles.add(new SMTPProfile(profile.id(), profile.hostname(), profile.port(),
                profile.username() != null ? new SMTPAuthentication(profile.username(), null) : null));
        }
        return profiles;
    }

    /**
     * The stored profile of that id, or null.
     */
    public static SMTPProfile getProfile(String id) {
        return getProfiles().stream().filter(profile -> profile.getId().equals(id)).findFirst().orElse(null);
    }

    /**
     * Replaces the stored profiles by these, with their passwords; passwords of profiles no longer
     * listed are removed.
     */
    public static void setProfiles(List<SMTPProfile> profiles) throws DBException {
        DBPWorkspace workspace = getWorkspace();
        try {
            for (SMTPProfile profile : getProfiles()) {
                workspace.getSecureStorage().setValue(secretKey(profile.getId()), null);
            }
            List<StoredProfile> stored = new ArrayList<>();
            for (SMTPProfile profile : profiles) {
                SMTPAuthentication authentication = profile.getAuthentication();
                stored.add(new StoredProfile(profile.getId(), profile.getHostname(), profile.getPort(),
                    authentication != null ? authentication.getUsername() : null));
                if (authentication != null) {
                    workspace.getSecureStorage().setValue(secretKey(profile.getId()), authentication.getPassword());
                }
            }
            Files.createDirectories(workspace.getMetadataFolder());
            Files.writeString(workspace.getMetadataFolder().resolve(PROFILES_FILE), GSON.toJson(stored));
        } catch (IOException | UncheckedIOException e) {
            throw new DBException("Cannot save SMTP profiles", e);
        }
    }

    static String readPassword(String profileId) throws DBException {
        try {
            return getWorkspace().getSecureStorage().getString(secretKey(profileId));
        } catch (UncheckedIOException e) {
            throw new DBException("Cannot read the secure storage", e);
        }
    }

    private static String secretKey(String profileId) {
        return "smtp/" + profileId + "/password"; //$NON-NLS-1$ //$NON-NLS-2$
    }

    private static DBPWorkspace getWorkspace() {
        return DBWorkbench.getPlatform().getWorkspace();
    }
}
