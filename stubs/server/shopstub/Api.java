// Part of the shop server stand-in: one domain's handlers (system, catalogue, ...).
package shopstub;

public interface Api {
    void register(ShopServer s);
}
