/*
 * Builds a map of common tracking parameters from five optional strings, adding a key only for
 * each argument that is not null.
 */
package com.welsatra.android.boxtracker;

import java.util.HashMap;

public class EventParamsFactory {

    /**
     * 构建埋点公共参数
     *
     * @param act_module             事件所属的模块
     * @param to_page                产生页面跳转时，提供跳转至的页面
     * @param to_module              页面指定的跳转模块
     * @param act_item               当前模块内的操作项
     * @param act_itemindex          act_item为列表时需传此参数，表示操作项目在列表内的索引
     * @return 埋点参数集合
     */
    public static HashMap<String, String> generateUEventParams(String act_module,
                                                               String to_page,
                                                               String to_module,
                                                               String act_item,
                                                               String act_itemindex) {
        // A new HashMap is made on every call, so callers can add their own keys without affecting
        // other events.
        HashMap<String, String> map = new HashMap<>();
        // Null arguments are left out rather than stored. For example,
        // generateUEventParams("home", null, null, "banner", "2") gives three entries, and five
        // nulls give an empty map, never null.
        if (act_module != null) {
            map.put("act_module", act_module );
        }
        if (to_page != null) {
            map.put("to_page", to_page );
        }
        if (to_module != null) {
            map.put("to_module", to_module );
        }
        if (act_item != null) {
            map.put("act_item", act_item );
        }
        if (act_itemindex != null) {
            map.put("act_itemindex", act_itemindex );
        }
        return map;
    }
}
