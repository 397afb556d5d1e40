// Stand-in for the identity provider that SSO sends the browser to, which cannot be had here: it is
// a sign-in service, not rebuilt. A request plays its sign-in page: given an identity provider the
// org names and a user of that org, it issues a token that LOGIN type=token accepts.
package com.belrazo.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * SSO_SIGN_IN (data idp_id, email): the user signs in at the identity provider; answers token.
 * 404: no org names that identity provider, or no user of that org has the e-mail.
 */
final class SsoHandlers {
    private SsoHandlers() {
    }

    static void register(StubServer s) {
        s.register("SSO_SIGN_IN", SsoHandlers::signIn);
    }

    private static void signIn(Call c) throws StubServer.Fail {
        String idpId = c.need("idp_id");
        JsonObject user = c.state.userByEmail(c.need("email"));
        String orgId = null;
        for (JsonObject org : c.state.orgs.values()) {
            if (org.has("_idps")) {
                for (JsonElement idp : org.getAsJsonArray("_idps")) {
                    if (idpId.equals(idp.getAsJsonObject().get("idp_id").getAsString())) {
                        orgId = org.get("id").getAsString();
                    }
                }
            }
        }
        if (orgId == null) {
            throw new StubServer.Fail(404, "unknown identity provider");
        }
        if (user == null || !user.has("org_id") || !orgId.equals(user.get("org_id").getAsString())) {
            throw new StubServer.Fail(404, "unknown user");
        }
        String token = c.state.newToken();
        c.state.accessTokens.put(token, user.get("id").getAsString());
        c.data().addProperty("token", token);
    }
}
