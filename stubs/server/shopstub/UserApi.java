// Part of the shop server stand-in: accounts (vela.user.*), the Zeus /users/ profile methods, the
// avatar upload, the social sign-ins, which are refused, and the web pages of sign-in, new account and
// forgotten password. Passwords are kept as the app sends them.
package shopstub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

class UserApi implements Api {
    private static final String[] PROFILE = {"user_id", "customerGroup", "email", "firstname", "lastname", "nick", "company",
            "default_billing_address_id", "default_shipping_address_id", "default_country_id"};
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final Pattern BIRTH = Pattern.compile("(\\d{4})-(\\d{1,2})-(\\d{1,2})");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");
    /** Session keys given at sign-in, to the user's email. */
    private static final Map<String, String> KEYS = new ConcurrentHashMap<>();
    /** Register tokens given and not used yet. */
    private static final Set<String> TOKENS = ConcurrentHashMap.newKeySet();

    private interface UserHandler {
        JsonObject handle(JsonObject user) throws Exception;
    }

    @Override
    public void register(ShopServer s) {
        s.on("vela.user.register.token.get", c -> {
            String token = UUID.randomUUID().toString().replace("-", "");
            TOKENS.add(token);
            return c.ok(Json.obj("register_token", token));
        });
        s.on("vela.user.register", this::register);
        s.on("vela.user.isExists", c -> EMAIL.matcher(c.param("email", "")).matches()
                ? c.ok(Json.obj("is_exist", find(c, c.param("email")) != null)) : c.fail(1, "Invalid email address"));
        s.on("vela.user.login", this::login);
        s.on("vela.user.logoff", c -> {
            if (c.param("sessionkey") != null) KEYS.remove(c.param("sessionkey"));
            c.session().user = null;
            return c.ok(Json.obj("is_login", false));
        });
        s.on("vela.user.isLogin", c -> {
            boolean in = user(c) != null;
            if (!in) c.session().user = null;
            return c.ok(Json.obj("is_login", in));
        });
        s.on("vela.user.password.forget", c -> {
            JsonObject u = find(c, c.param("email", ""));
            return u == null ? c.fail(1, "This email address is not registered") : c.ok(Json.pick(u, "email"));
        });
        s.on("vela.user.password.update", this::password);
        s.on("vela.user.profile.get", c -> withUser(c, u -> {
            JsonObject p = Json.pick(u, PROFILE);
            String g = Json.str(u, "gender");
            p.addProperty("gender", "male".equals(g) ? "0" : "female".equals(g) ? "1" : "");
            return c.ok(Json.obj("user", p));
        }));
        s.on("/users/profile/getUserProfileImage", c -> withCustomer(c, u -> c.ok(Json.pick(u, "photo_url"))));
        ShopServer.Handler image = c -> withCustomer(c, u -> {
            String url = c.param("profileImageUrl", "");
            if (url.isEmpty()) return c.fail(1, "profileImageUrl is required");
            u.addProperty("photo_url", url);
            return c.ok(Json.pick(u, "photo_url"));
        });
        s.on("/users/profile/saveUserProfileImage", image);
        s.on("/users/profile/updateUserProfileImage", image);
        s.on("/users/nicknameAndDefaultName", c -> withCustomer(c, u -> c.ok(names(u))));
        s.on("/users/nickname/edit", c -> withUser(c, u -> {
            String nick = c.param("nickname", "");
            if (nick.trim().isEmpty() || !nick.equals(nick.trim()) || nick.length() > 40) {
                return c.fail(1, "A nickname has 1 to 40 characters, without leading or trailing spaces");
            }
            u.addProperty("nick", nick);
            return c.ok(names(u));
        }));
        s.on("/users/profile/getUserRecommendProfile", c -> withUser(c, u -> c.ok(Json.pick(u, "birth", "gender", "country"))));
        s.on("/users/profile/updateUserRecommendProfile", this::recommend);
        s.on("/users/continuousLogin", c -> withUser(c, u -> {
            LocalDate today = LocalDate.now();
            String last = Json.str(u, "last_login_day");
            int days = today.toString().equals(last) ? u.get("login_days").getAsInt()
                    : today.minusDays(1).toString().equals(last) ? u.get("login_days").getAsInt() + 1 : 1;
            u.addProperty("last_login_day", today.toString());
            u.addProperty("login_days", days);
            return c.ok(Json.obj("continuous_days", days));
        }));
        s.on("/avatar_uploader/upload.php", this::upload);
        ShopServer.Handler social = c -> c.fail(403, "Social sign-in is not available: the access token cannot be checked");
        s.on("/socials/FACEBOOK/put", social);
        s.on("/socials/GOOGLE/put", social);
    }

    /**
     * Email (key of Store.users) of the signed-in user: by the "sessionkey" parameter when the call
     * has one, else by the sid's session; null when nobody is signed in.
     */
    public static String user(Call c) {
        String key = c.param("sessionkey", null);
        String email = key != null ? KEYS.get(key) : c.session().user;
        return email != null && c.store.users.containsKey(email) ? email : null;
    }

    /** The failure for a call that needs a signed-in user; an unknown key makes the app sign out. */
    static JsonObject signInFailure(Call c) {
        return c.fail(401, c.param("sessionkey", null) != null ? "Invalid session key" : "Please sign in first");
    }

    private static JsonObject find(Call c, String email) {
        return c.store.users.get(email.trim().toLowerCase());
    }

    private static JsonObject withUser(Call c, UserHandler h) throws Exception {
        String email = user(c);
        if (email == null) return signInFailure(c);
        JsonObject u = c.store.users.get(email);
        synchronized (u) {
            return h.handle(u);
        }
    }

    /** withUser, refusing a "customerId" of another user. */
    private static JsonObject withCustomer(Call c, UserHandler h) throws Exception {
        return withUser(c, u -> {
            int id = c.intParam("customerId", 0);
            return id > 0 && id != u.get("user_id").getAsInt() ? c.fail(403, "customerId is not the signed-in user") : h.handle(u);
        });
    }

    private static JsonObject names(JsonObject u) {
        String email = Json.str(u, "email");
        return Json.obj("nickname", u.get("nick"), "default_name", email.substring(0, email.indexOf('@')));
    }

    private static JsonObject signIn(Call c, JsonObject u) {
        String key = UUID.randomUUID().toString().replace("-", "");
        KEYS.put(key, Json.str(u, "email"));
        c.session().user = Json.str(u, "email");
        return c.ok(Json.obj("sessionkey", key));
    }

    private JsonObject register(Call c) {
        String email = c.param("email", "").trim().toLowerCase();
        String pwd = c.param("pwd", "");
        if (!TOKENS.remove(c.param("register_token", ""))) return c.fail(1, "Invalid register token, please try again");
        if (!EMAIL.matcher(email).matches()) return c.fail(1, "Invalid email address");
        if (!email.equals(c.param("confirm_email", "").trim().toLowerCase())) return c.fail(1, "The email addresses do not match");
        if (pwd.isEmpty() || !pwd.equals(c.param("confirm_pwd"))) return c.fail(1, "The passwords do not match");
        if (!"true".equals(c.param("agree_privacy"))) return c.fail(1, "Please agree to the privacy policy");
        JsonObject u;
        synchronized (c.store.users) {
            if (c.store.users.containsKey(email)) return c.fail(1, "This email address is already registered");
            u = Json.obj("user_id", String.valueOf(10001 + c.store.users.size()), "customerGroup", "1", "email", email,
                    "firstname", "", "lastname", "", "nick", "", "company", "", "default_country_id", c.param("default_country_id", ""),
                    "pwd", pwd, "photo_url", "", "birth", "", "gender", "", "country", "");
            c.store.users.put(email, u);
        }
        return signIn(c, u);
    }

    private JsonObject login(Call c) {
        JsonObject u = find(c, c.param("email", ""));
        if (u == null || !Json.str(u, "pwd").equals(c.param("pwd", ""))) {
            return c.fail(1, "[\"Invalid email or password (User)\"]");
        }
        return signIn(c, u);
    }

    private JsonObject password(Call c) throws Exception {
        return withUser(c, u -> {
            String pwd = c.param("new_pwd", "");
            if (!Json.str(u, "pwd").equals(c.param("old_pwd"))) return c.fail(1, "The current password is not correct");
            if (pwd.isEmpty() || !pwd.equals(c.param("confirm_new_pwd"))) return c.fail(1, "The new passwords do not match");
            u.addProperty("pwd", pwd);
            return c.ok(Json.obj("update_status", true));
        });
    }

    /** Birthday (year-month-day, not in the future), gender (male/female) and country (ISO 3 code). */
    private JsonObject recommend(Call c) throws Exception {
        return withUser(c, u -> {
            String birth = c.param("birth"), gender = c.param("gender"), country = c.param("country");
            if (birth != null) {
                Matcher m = BIRTH.matcher(birth);
                LocalDate d;
                try {
                    d = m.matches() ? LocalDate.of(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3))) : null;
                } catch (DateTimeException e) {
                    d = null;
                }
                if (d == null || d.isAfter(LocalDate.now())) return c.fail(1, "Invalid birthday: " + birth);
            }
            if (gender != null && !gender.equals("male") && !gender.equals("female")) return c.fail(1, "Invalid gender: " + gender);
            boolean known = country == null;
            for (JsonElement e : c.store.list("countries")) known |= Json.str(e.getAsJsonObject(), "country_iso_code_3").equals(country);
            if (!known) return c.fail(1, "Unknown country: " + country);
            if (birth != null) u.addProperty("birth", birth);
            if (gender != null) u.addProperty("gender", gender);
            if (country != null) u.addProperty("country", country);
            return c.ok(Json.pick(u, "birth", "gender", "country"));
        });
    }

    /**
     * The web pages /<lang>/signin?part=1 (sign in), ?part=2 (new account) and /<lang>/forgot. Each form
     * posts back to its page; a sign-in or new account hands the session to the app's bridge:
     * Android.onLocalLogin(email, password as the app sends it, session key, "", "").
     */
    static String page(Call c) {
        String email = c.param("email", "").trim(), pwd = c.param("password"), msg = "";
        String field = "<p><label>Email <input type=\"email\" name=\"email\" value=\"" + PaymentApi.esc(email) + "\"></label></p>";
        if (c.method.endsWith("/forgot")) {
            if (!email.isEmpty() && find(c, email) != null) {
                return html("Forgot your password", "<p>A link to reset your password was sent to " + PaymentApi.esc(email)
                        + ".</p><p><a href=\"signin?part=1\">Back to sign in</a></p>");
            }
            return form("Forgot your password", email.isEmpty() ? "" : "This email address is not registered", "forgot", field, "Send");
        }
        boolean join = "2".equals(c.param("part"));
        if (pwd != null) {
            c.params.put("pwd", des(pwd));
            c.params.put("confirm_pwd", des(c.param("confirm_password", "")));
            c.params.put("confirm_email", email);
            c.params.put("agree_privacy", "true");
            c.params.put("register_token", "web");
            if (join) TOKENS.add("web");
            JsonObject r = join ? new UserApi().register(c) : new UserApi().login(c);
            if (!"success".equals(Json.str(r, "result"))) {
                msg = Json.str(r, "error_msg").replaceAll("[\\[\\]\"]", "");
            } else {
                return html("Signed in", "<p>Signed in as " + PaymentApi.esc(email) + ".</p><script>Android.onLocalLogin("
                        + new JsonPrimitive(email) + "," + new JsonPrimitive(c.param("pwd")) + ","
                        + r.getAsJsonObject("info").get("sessionkey") + ",\"\",\"\");</script>");
            }
        }
        field += "<p><label>Password <input type=\"password\" name=\"password\"></label></p>";
        return join ? form("Create an account", msg, "signin?part=2", field
                + "<p><label>Confirm password <input type=\"password\" name=\"confirm_password\"></label></p>", "Create account")
                : form("Sign in", msg, "signin?part=1", field + "<p><a href=\"forgot\">Forgot your password?</a></p>", "Sign in");
    }

    private static String html(String title, String body) {
        return "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>";
    }

    private static String form(String title, String msg, String action, String fields, String button) {
        return html(title, (msg.isEmpty() ? "" : "<p>" + PaymentApi.esc(msg) + "</p>") + "<form method=\"post\" action=\"" + action + "\">"
                + fields + "<p><button type=\"submit\">" + button + "</button></p></form>");
    }

    /** The password as the app sends it: DES with the app's key (des_key in its settings.xml), Base64. */
    private static String des(String pwd) {
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec("Zal1eren".getBytes(StandardCharsets.UTF_8))));
            return Base64.getEncoder().encodeToString(cipher.doFinal(pwd.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The multipart upload of an avatar image (png, jpeg, gif or webp): kept in Store.files and answered
     * as {"status": 0, "info": [path under the image host]}.
     */
    private JsonObject upload(Call c) {
        String type = c.contentType == null ? "" : c.contentType;
        int b = type.indexOf("boundary=");
        if (b >= 0) {
            String boundary = type.substring(b + 9).split(";")[0].replace("\"", "").trim();
            String body = new String(c.body, StandardCharsets.ISO_8859_1);
            for (String part : body.split(Pattern.quote("--" + boundary))) {
                int head = part.indexOf("\r\n\r\n");
                Matcher m = FILENAME.matcher(head < 0 ? "" : part.substring(0, head));
                if (!m.find() || !part.endsWith("\r\n")) continue;
                String data = part.substring(head + 4, part.length() - 2);
                String ext = data.startsWith("\u0089PNG") ? ".png" : data.startsWith("\u00ff\u00d8") ? ".jpg" : data.startsWith("GIF8") ? ".gif"
                        : data.startsWith("RIFF") ? ".webp" : null;
                if (ext == null) return Json.obj("status", 1, "info", List.of("Not an image: " + m.group(1)));
                String name = "avatar_" + UUID.randomUUID().toString().replace("-", "") + ext;
                c.store.files.put(name, data.getBytes(StandardCharsets.ISO_8859_1));
                return Json.obj("status", 0, "info", List.of("/files/" + name));
            }
        }
        return Json.obj("status", 1, "info", List.of("No image file in the upload"));
    }
}
