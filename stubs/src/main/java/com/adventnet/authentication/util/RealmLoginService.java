// Stand-in for the maker's login realm: web sign-in checks names, passwords and roles against
// <serverRoot>/conf/realm.properties, lines "login: password,role[,role...]" (password plain or "MD5:<hex>").
// The file is read at every sign-in, so a password changed by AuthUtil.changePassword counts at once.
package com.adventnet.authentication.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jetty.security.AbstractLoginService;
import org.eclipse.jetty.util.security.Credential;

public class RealmLoginService extends AbstractLoginService {

    private static Logger logger = Logger.getLogger(RealmLoginService.class.getName());

    public RealmLoginService() {
        setName("PatchQuest");
    }

    static File getRealmFile() {
        return new File(com.adventnet.mfw.Starter.getServerRoot(), "conf" + File.separator + "realm.properties");
    }

    /** The file's lines. */
    static synchronized List readLines() throws IOException {
        List lines = new ArrayList();
        BufferedReader in = new BufferedReader(new FileReader(getRealmFile()));
        try {
            for (String l = in.readLine(); l != null; l = in.readLine()) {
                lines.add(l);
            }
        } finally {
            in.close();
        }
        return lines;
    }

    /** {password, role...} of the login, or null when the file has no such login. */
    static String[] getEntry(String login) throws IOException {
        List lines = readLines();
        for (int i = 0; i < lines.size(); i++) {
            String l = ((String) lines.get(i)).trim();
            int c = l.indexOf(':');
            if (l.startsWith("#") || c < 0 || !l.substring(0, c).trim().equals(login)) {
                continue;
            }
            String[] parts = l.substring(c + 1).split(",");
            for (int j = 0; j < parts.length; j++) {
                parts[j] = parts[j].trim();
            }
            return parts;
        }
        return null;
    }

    /** Rewrites the login's line with the new stored password, keeping its roles and every other line. */
    static synchronized void setPassword(String login, String storedPassword) throws IOException {
        String[] entry = getEntry(login);
        if (entry == null) {
            throw new IOException("No such login: " + login);
        }
        StringBuffer line = new StringBuffer(login + ": " + storedPassword);
        for (int j = 1; j < entry.length; j++) {
            line.append(',').append(entry[j]);
        }
        List lines = readLines();
        FileWriter out = new FileWriter(getRealmFile());
        try {
            for (int i = 0; i < lines.size(); i++) {
                String l = (String) lines.get(i);
                int c = l.indexOf(':');
                boolean mine = !l.trim().startsWith("#") && c >= 0 && l.substring(0, c).trim().equals(login);
                out.write((mine ? line.toString() : l) + "\n");
            }
        } finally {
            out.close();
        }
    }

    protected String[] loadRoleInfo(UserPrincipal user) {
        try {
            String[] entry = getEntry(user.getName());
            if (entry != null) {
                String[] roles = new String[entry.length - 1];
                System.arraycopy(entry, 1, roles, 0, roles.length);
                return roles;
            }
        } catch (IOException e) {
            logger.log(Level.WARNING, "Cannot read " + getRealmFile(), e);
        }
        return new String[0];
    }

    protected UserPrincipal loadUserInfo(String login) {
        try {
            String[] entry = getEntry(login);
            if (entry != null) {
                return new UserPrincipal(login, Credential.getCredential(entry[0]));
            }
        } catch (IOException e) {
            logger.log(Level.WARNING, "Cannot read " + getRealmFile(), e);
        }
        return null;
    }
}
