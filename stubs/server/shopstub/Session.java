// Part of the shop server stand-in: the state kept for one sid.
package shopstub;

import com.google.gson.JsonObject;

public class Session {
    public final String sid;
    /** Email of the signed-in user (key of Store.users), or null. */
    public String user;
    /** Last vela.sys.device.register parameters. */
    public JsonObject device;

    Session(String sid) {
        this.sid = sid;
    }
}
