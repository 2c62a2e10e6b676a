package stubserver;

import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.Map;

/**
 * STAND-IN for the wallet's summary on url.credits, written from HttpServese.getWalletDetails and
 * MyWalletActivity's WalletDetails: GET /casefolder-credits/balance/wallet answers {result, obj: {balance,
 * gross, withdrawals, isOauthed, ableToWithdraw, weixinNickname}} from OldFollowupRoutes' stores: the balance
 * of store("wallet"), the sums of the "costs" of "wallet-income" and "wallet-withdrawals"; the WeChat
 * account is bound once WeixinBindRoutes holds a bind; a withdrawal still in process (processStatus 1)
 * stops the next one.
 */
public class WalletRoutes implements StandInServer.Routes {

    @Override
    public void register(StandInServer s) {
        s.route("GET", "url.credits", "/casefolder-credits/balance/wallet", req -> {
            Map<String, JsonObject> binds = s.store("weixin-binds");
            JsonObject details = new JsonObject();
            details.addProperty("balance", s.<Double>store("wallet").getOrDefault("balance", 0d));
            details.addProperty("gross", sum(s.store("wallet-income")).toPlainString());
            details.addProperty("withdrawals", sum(s.store("wallet-withdrawals")).toPlainString());
            synchronized (binds) {
                details.addProperty("isOauthed", !binds.isEmpty());
                if (!binds.isEmpty()) {
                    details.addProperty("weixinNickname", binds.values().iterator().next().get("weixinNickname").getAsString());
                }
            }
            boolean pending = false;
            for (JsonObject w : s.<JsonObject>store("wallet-withdrawals").values()) {
                pending |= w.has("processStatus") && w.get("processStatus").getAsInt() == 1;
            }
            details.addProperty("ableToWithdraw", !pending);
            JsonObject out = new JsonObject();
            out.addProperty("result", true);
            out.add("obj", details);
            return out;
        });
    }

    private static BigDecimal sum(Map<String, JsonObject> items) {
        BigDecimal total = BigDecimal.ZERO;
        synchronized (items) {
            for (JsonObject item : items.values()) {
                total = total.add(new BigDecimal(item.get("costs").getAsString()));
            }
        }
        return total;
    }
}
