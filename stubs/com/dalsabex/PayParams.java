/*
 * Stand-in for the sign-in and pay SDK's order parameters (the SDK is not rebuilt here): it keeps
 * what the game sets, by name, so that the pay stand-in can report it.
 */
package com.dalsabex;

import java.util.LinkedHashMap;
import java.util.Map;

public class PayParams {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void setCount(int count) { values.put("count", count); }
    public void setAmount(float amount) { values.put("amount", amount); }
    public void setPrice(float price) { values.put("price", price); }
    public void setCoinNum(int coinNum) { values.put("coinNum", coinNum); }
    public void setProductId(String productId) { values.put("productId", productId); }
    public void setProductName(String productName) { values.put("productName", productName); }
    public void setProductDesc(String productDesc) { values.put("productDesc", productDesc); }
    public void setRoleId(String roleId) { values.put("roleId", roleId); }
    public void setRoleLevel(int roleLevel) { values.put("roleLevel", roleLevel); }
    public void setRoleName(String roleName) { values.put("roleName", roleName); }
    public void setServerId(String serverId) { values.put("serverId", serverId); }
    public void setServerName(String serverName) { values.put("serverName", serverName); }
    public void setCpOrderId(String cpOrderId) { values.put("cpOrderId", cpOrderId); }
    public void setExtension(String extension) { values.put("extension", extension); }
    public void setVip(String vip) { values.put("vip", vip); }

    @Override
    public String toString() {
        return "PayParams" + values;
    }
}
