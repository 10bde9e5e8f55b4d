// Stand-in for the maker's authentication framework: the signed-in user of the current web request
// (kept per thread by the host's request filter), user ids from AaaLogin, and password change in the login realm.
package com.adventnet.authentication.util;

import com.adventnet.authentication.Credential;
import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.logging.Logger;

public class AuthUtil {

    private static Logger logger = Logger.getLogger(AuthUtil.class.getName());
    private static ThreadLocal currentUser = new ThreadLocal();

    /** Called by the host around each web request with the request's signed-in login name (null when none). */
    public static void setCurrentUser(String loginName) {
        currentUser.set(loginName);
    }

    /** The credential of the current request's user, or null when no user is signed in or the login is unknown. */
    public static Credential getUserCredential() {
        String login = (String) currentUser.get();
        if (login == null) {
            return null;
        }
        Long userId = getUserId(login);
        return userId == null ? null : new Credential(userId);
    }

    /** AaaUser.USER_ID of the login name (table AaaLogin), or null when there is no such login. */
    public static Long getUserId(String loginName) {
        Connection con = null;
        try {
            con = RelationalAPI.getInstance().getConnection();
            PreparedStatement ps = con.prepareStatement("SELECT USER_ID FROM AaaLogin WHERE NAME = ?");
            ps.setString(1, loginName);
            ResultSet rs = ps.executeQuery();
            Long id = rs.next() ? new Long(rs.getLong(1)) : null;
            rs.close();
            ps.close();
            return id;
        } catch (Exception e) {
            logger.warning("Cannot read the user id of " + loginName + ": " + e);
            return null;
        } finally {
            try { if (con != null) con.close(); } catch (Exception e) { }
        }
    }

    /** Changes the login's password in the login realm after checking the old one (one realm serves every service). */
    public static void changePassword(String loginName, String serviceName, String oldPassword, String newPassword)
            throws Exception {
        String[] entry = RealmLoginService.getEntry(loginName);
        if (entry == null) {
            throw new Exception("No such user: " + loginName);
        }
        if (oldPassword == null || !org.eclipse.jetty.util.security.Credential.getCredential(entry[0]).check(oldPassword)) {
            throw new Exception("The old password is not correct");
        }
        if (newPassword == null || newPassword.length() == 0) {
            throw new Exception("The new password is empty");
        }
        RealmLoginService.setPassword(loginName, org.eclipse.jetty.util.security.Credential.MD5.digest(newPassword));
        logger.info("Password changed for " + loginName + " (service " + serviceName + ")");
    }
}
