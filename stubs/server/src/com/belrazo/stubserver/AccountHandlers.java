// Stand-in for the app's server: login, sign-up, passwords and e-mail codes.
package com.belrazo.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import static com.belrazo.stubserver.State.str;

/** Request types of the account service (AccountApiImpl) and the session. */
final class AccountHandlers {
    private AccountHandlers() {
    }

    static void register(StubServer s) {
        s.register("GET_PASSWORD_RULE", AccountHandlers::passwordRule);
        s.register("VERIFY_LOCAL_EMAIL_CODE", AccountHandlers::verifyCode);
        s.register("RESEND_LOCAL_VERIFICATION_CODE_EMAIL", AccountHandlers::sendCode);
        s.register("RESEND_INVITATION_EMAIL", AccountHandlers::resendInvitation);
        s.register("LOGIN", AccountHandlers::login);
        s.register("RESET_PASSWORD", AccountHandlers::resetPassword);
        s.register("READ_SSO_OPTIONS", AccountHandlers::ssoOptions);
        s.register("REGISTER", AccountHandlers::registerUser);
        s.register("REGISTER_LOCAL_USER_WITH_QR_TOKEN", AccountHandlers::registerWithQrToken);
        s.register("CONTACT_US", AccountHandlers::contactUs);
        s.register("LOGOUT", AccountHandlers::logout);
        s.register("LOGOUT_WITH_NOFITICATION", AccountHandlers::logout);
        s.register("ANONYMOUS_QUERY_GROUP_BY_TOKEN", AccountHandlers::groupByToken);
        s.register("GET_ACCESS_TOKEN", AccountHandlers::accessToken);
        s.register("CHANGE_PASSWORD", AccountHandlers::changePassword);
        s.register("VERIFY_PASSWORD", AccountHandlers::verifyPassword);
        s.register("GET_ANOYMOUS_USER", AccountHandlers::anonymousUser);
        s.register("RESEND_VERIFY_EMAIL", AccountHandlers::resendVerifyEmail);
        s.register("REGISTER_NOTIFICATION", AccountHandlers::registerNotification);
        s.register("READ_ORG_INFO", AccountHandlers::orgInfo);
    }

    /** rule {character, lowercase, uppercase, digit, special, special_characters} of the org. */
    private static void passwordRule(Call c) {
        JsonObject org = c.connection.userId != null ? c.state.orgOf(c.state.users.get(c.connection.userId)) : c.state.defaultOrg();
        JsonObject rule = org != null && org.has("_password_rule") ? org.getAsJsonObject("_password_rule") : new JsonObject();
        c.data().add("rule", rule.deepCopy());
    }

    private static void sendCode(Call c) throws StubServer.Fail {
        String email = c.need("email");
        String code = c.state.newCode();
        c.state.sentCodes.put(email.toLowerCase(), code);
        c.state.mail("verification_code", email, code);
    }

    /** 400: no code was sent to this e-mail, or it is another one. */
    private static void verifyCode(Call c) throws StubServer.Fail {
        String email = c.need("email");
        String sent = c.state.sentCodes.get(email.toLowerCase());
        if (sent == null || !sent.equals(c.str("verification_code"))) {
            throw new StubServer.Fail(400, "wrong verification code");
        }
        c.state.verifiedEmails.add(email.toLowerCase());
    }

    private static void resendInvitation(Call c) throws StubServer.Fail {
        String email = c.need("email");
        for (JsonObject inv : c.state.invitations.values()) {
            if (email.equalsIgnoreCase(str(inv, "email"))) {
                c.state.mail("invitation", email, "token " + str(inv, "token"));
                return;
            }
        }
        throw new StubServer.Fail(404, "no invitation for " + email);
    }

    /**
     * type=local_user: email + password (404 unknown e-mail, 401 wrong password);
     * type=token: an access token (401 bad token); type=client: client_id + secret of an org,
     * unique_id of its user (401 bad secret, 404 unknown user). Answers user_id.
     */
    private static void login(Call c) throws StubServer.Fail {
        String type = c.str("type");
        JsonObject user;
        if ("token".equals(type)) {
            String uid = c.state.accessTokens.get(c.str("token"));
            user = uid == null ? null : c.state.users.get(uid);
            if (user == null) {
                throw new StubServer.Fail(401, "invalid token");
            }
        } else if ("client".equals(type)) {
            String clientId = c.need("client_id");
            JsonObject org = null;
            for (JsonObject o : c.state.orgs.values()) {
                if (o.has("_clients") && o.getAsJsonObject("_clients").has(clientId)) {
                    org = o;
                }
            }
            if (org == null || !org.getAsJsonObject("_clients").get(clientId).getAsString().equals(c.str("secret"))) {
                throw new StubServer.Fail(401, "invalid client credentials");
            }
            if (c.str("org_id") != null && !c.str("org_id").equals(str(org, "id"))) {
                throw new StubServer.Fail(403, "client of another org");
            }
            user = null;
            String uniqueId = c.need("unique_id");
            for (JsonObject u : c.state.users.values()) {
                if (uniqueId.equals(str(u, "unique_id")) && str(org, "id").equals(str(u, "org_id"))) {
                    user = u;
                }
            }
            if (user == null) {
                throw new StubServer.Fail(404, "no user " + uniqueId);
            }
        } else {
            user = c.state.userByEmail(c.need("email"));
            if (user == null) {
                throw new StubServer.Fail(404, "unknown email");
            }
            if (!user.has("_password") || !user.get("_password").getAsString().equals(c.str("password"))) {
                throw new StubServer.Fail(401, "wrong password");
            }
            if (user.has("is_disabled") && user.get("is_disabled").getAsBoolean()) {
                throw new StubServer.Fail(2000, "account disabled");
            }
        }
        c.connection.userId = str(user, "id");
        c.data().addProperty("user_id", str(user, "id"));
        c.state.addUserObjects(c.objects, user);
    }

    private static void resetPassword(Call c) throws StubServer.Fail {
        String email = c.need("email");
        if (c.state.userByEmail(email) == null) {
            throw new StubServer.Fail(404, "unknown email");
        }
        c.state.mail("reset_password", email, "reset token " + c.state.newToken());
    }

    /** idps [{idp_name, idp_id, idp_roles}] of the org. */
    private static void ssoOptions(Call c) {
        JsonObject org = c.state.defaultOrg();
        JsonArray idps = org != null && org.has("_idps") ? org.getAsJsonArray("_idps").deepCopy() : new JsonArray();
        c.data().add("idps", idps);
    }

    /** 409: the e-mail has a user; 404: the invitation token is unknown. */
    private static void registerUser(Call c) throws StubServer.Fail {
        String email = c.need("email");
        if (c.state.userByEmail(email) != null) {
            throw new StubServer.Fail(409, "email in use");
        }
        JsonObject org = c.state.defaultOrg();
        String token = c.str("invitation_token");
        if (token != null && !token.isEmpty()) {
            JsonObject inv = c.state.invitations.get(token);
            if (inv == null) {
                throw new StubServer.Fail(404, "unknown invitation");
            }
            if (c.state.orgs.containsKey(str(inv, "group_id"))) {
                org = c.state.orgs.get(str(inv, "group_id"));
            }
        }
        JsonObject user = c.state.newUser(email, c.str("first_name"), c.str("last_name"), c.need("passcode"), org);
        if (c.str("timezone") != null) {
            user.addProperty("timezone", c.str("timezone"));
        }
        c.data().addProperty("user_id", str(user, "id"));
    }

    /** The code must be the one sent to the e-mail (400); a QR token links the new user to its owner. */
    private static void registerWithQrToken(Call c) throws StubServer.Fail {
        String email = c.need("email");
        String sent = c.state.sentCodes.get(email.toLowerCase());
        if (sent == null || !sent.equals(c.str("verification_code"))) {
            throw new StubServer.Fail(400, "wrong verification code");
        }
        if (c.state.userByEmail(email) != null) {
            throw new StubServer.Fail(409, "email in use");
        }
        String owner = c.str("qr_token") == null ? null : c.state.qrTokens.get(c.str("qr_token"));
        JsonObject org = owner != null ? c.state.orgOf(c.state.users.get(owner)) : c.state.defaultOrg();
        JsonObject user = c.state.newUser(email, c.str("first_name"), c.str("last_name"), c.str("passcode"), org);
        user.addProperty("is_email_verified", true);
        if (owner != null) {
            ListHandlers.newRelation(c, owner, user, true);
        }
        c.data().addProperty("user_id", str(user, "id"));
    }

    private static void contactUs(Call c) throws StubServer.Fail {
        c.state.mail("contact_us", c.need("email"), c.str("name") + ": " + c.need("message"));
    }

    private static void logout(Call c) {
        c.connection.userId = null;
        c.connection.unsubscribeAll();
    }

    /** group_id, group_user_id of an invitation token, with the invited member's record: e-mail and names (404 unknown). */
    static void groupByToken(Call c) throws StubServer.Fail {
        JsonObject inv = c.state.invitations.get(c.need("token"));
        if (inv == null) {
            throw new StubServer.Fail(404, "unknown token");
        }
        c.data().addProperty("group_id", str(inv, "group_id"));
        c.data().addProperty("group_user_id", str(inv, "group_user_id"));
        c.objects.add(str(inv, "group_id"), str(inv, "group_user_id"), LinksHandlers.member(inv));
    }

    private static void accessToken(Call c) throws StubServer.Fail {
        String token = c.state.newToken();
        c.state.accessTokens.put(token, c.meId());
        c.data().addProperty("access_token", token);
    }

    /** 400: the old password is wrong. */
    private static void changePassword(Call c) throws StubServer.Fail {
        JsonObject me = c.me();
        if (!me.get("_password").getAsString().equals(c.str("old_password"))) {
            throw new StubServer.Fail(400, "wrong password");
        }
        me.addProperty("_password", c.need("new_password"));
    }

    private static void verifyPassword(Call c) throws StubServer.Fail {
        if (!c.me().get("_password").getAsString().equals(c.str("password"))) {
            throw new StubServer.Fail(400, "wrong password");
        }
    }

    private static void anonymousUser(Call c) {
        String id = c.state.newId("A");
        c.data().addProperty("user_id", id);
    }

    /** Mails the user (or the client user named) a link that verifies the e-mail. */
    private static void resendVerifyEmail(Call c) throws StubServer.Fail {
        JsonObject user = c.me();
        if (c.str("client_user_id") != null) {
            user = c.state.users.get(c.str("client_user_id"));
            if (user == null) {
                throw new StubServer.Fail(404, "no user " + c.str("client_user_id"));
            }
        }
        c.state.mail("verify_email", str(user, "email"), "verify token " + c.state.newToken());
    }

    /** org_id of the org this server is (the logged-in user's, else the first), with its object. */
    private static void orgInfo(Call c) throws StubServer.Fail {
        JsonObject org = c.connection.userId != null ? c.state.orgOf(c.state.users.get(c.connection.userId)) : c.state.defaultOrg();
        if (org == null) {
            throw new StubServer.Fail(404, "no org");
        }
        c.data().addProperty("org_id", str(org, "id"));
        c.objects.add(str(org, "id"), "", org);
    }

    private static void registerNotification(Call c) throws StubServer.Fail {
        c.me().addProperty("_device_token", c.str("device_token"));
    }
}
