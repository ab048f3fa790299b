/*
 * Reports role data to JuHeSdk. arg2 must be a JSON object string holding role, server, VIP,
 * power, party, currency and rebirth fields plus data_type, all read with getString. Parsing and
 * submission run on the UI thread while handle returns an empty string at once, so the caller
 * never learns whether anything was submitted.
 */
package org.cocos2dx.lua;

import android.util.Log;

import com.sjjh.juhesdk.JuHeSdk;
import com.sjjh.utils.JuHeConstants;
import com.sjjh.utils.JuHeGameData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送用户信息接口
 */
class SendUserInfo implements IHandler {
    @Override
    public String handle(AppInterface appInterface, String arg1, String arg2, String arg3) throws Exception {
        appInterface._activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Every getString runs before the first submit, so invalid JSON or any missing
                    // key throws a JSONException, which is caught below and printed, and nothing
                    // is submitted.
                    JSONObject json_obj = new JSONObject(arg2);
                    Log.e("json_obj_SendUserInfo=", json_obj.toString());
                    JuHeGameData gameData = new JuHeGameData();
                    // getString turns numeric JSON values into strings, so a field such as
                    // role_level may arrive as 5 or "5".
                    gameData.setRoleCreateTime(json_obj.getString("role_createtime"));//创角时间
                    gameData.setRoleId(json_obj.getString("role_id"));//角色id
                    gameData.setRoleLevel(json_obj.getString("role_level"));//角色等级
                    gameData.setRoleName(json_obj.getString("role_name"));//角色名称
                    gameData.setServerId(json_obj.getString("zone_id"));//服务器id
                    gameData.setServerName(json_obj.getString("server_name"));//服务器名称
                    gameData.setRoleVip(json_obj.getString("vip_level"));//角色vip等级
                    gameData.setRolePower(json_obj.getString("battle_power"));//角色战力
                    gameData.setRoleParty(json_obj.getString("party_name"));//角色帮派
                    gameData.setRoleBalance(json_obj.getString("money_yb"));//角色游戏币余额
                    gameData.setRoleReincarnation(json_obj.getString("role_circle"));//角色转生
                    // Below, data_type selects the report: "0" submits JUHE_DATA_CREATE_ROLE, "1"
                    // JUHE_DATA_ROLE_LOGIN and "2" JUHE_DATA_ROLE_LEVELUP. Since the three values
                    // differ, at most one submit runs, and any other value submits nothing.
                    gameData.setExtendInfo(null);

                    //创角
                    if (json_obj.getString("data_type").equals("0")) {
                        JuHeSdk.getInstance().doJuHeSubmitGameData(gameData, JuHeConstants.JUHE_DATA_CREATE_ROLE);
                    }
                    //进入游戏
                    if (json_obj.getString("data_type").equals("1")) {
                        JuHeSdk.getInstance().doJuHeSubmitGameData(gameData, JuHeConstants.JUHE_DATA_ROLE_LOGIN);
                    }
                    //升级
                    if (json_obj.getString("data_type").equals("2")) {
                        JuHeSdk.getInstance().doJuHeSubmitGameData(gameData, JuHeConstants.JUHE_DATA_ROLE_LEVELUP);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        return "";
    }
}
