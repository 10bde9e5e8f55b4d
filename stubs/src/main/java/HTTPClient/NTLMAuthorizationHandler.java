// Stand-in for HTTPClient.NTLMAuthorizationHandler (an add-on to R. Tschalaer's HTTPClient that
// no served HTTPClient jar holds). This server has no NTLM implementation: an NTLM challenge is
// refused with AuthSchemeNotImplException; Basic and Digest go to HTTPClient's own
// DefaultAuthHandler, whose static setAuthorizationPrompter this class inherits.
package HTTPClient;

import java.io.IOException;

public class NTLMAuthorizationHandler extends DefaultAuthHandler {

    public AuthorizationInfo getAuthorization(AuthorizationInfo info, RoRequest req, RoResponse resp)
            throws AuthSchemeNotImplException, IOException {
        refuseNTLM(info);
        return super.getAuthorization(info, req, resp);
    }

    public AuthorizationInfo fixupAuthInfo(AuthorizationInfo info, RoRequest req, AuthorizationInfo challenge,
            RoResponse resp) throws AuthSchemeNotImplException {
        refuseNTLM(info);
        return super.fixupAuthInfo(info, req, challenge, resp);
    }

    private static void refuseNTLM(AuthorizationInfo info) throws AuthSchemeNotImplException {
        if (info != null && "NTLM".equalsIgnoreCase(info.getScheme())) {
            throw new AuthSchemeNotImplException("NTLM authentication is not supported");
        }
    }
}
