/*
 * A Serializable data holder for a response made of a numeric code, a message and a nested data
 * object. That object carries many string and int fields, a nested level record, and lists of
 * notices, tab entries, lucky-draw settings and integers. Every class here only stores and returns
 * values through getters and setters, with no checks or conversion. Reaching a tab entry takes two
 * fields, both named data: getData() returns the DataBeanX, and its getData() returns the List of
 * DataBean.
 */
package com.welsatra.android.entry;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so Java computes one from the class structure; adding, removing
 * or retyping a field makes instances serialized before that change fail to deserialize.
 */
public class NavigationConfig implements Serializable {

    /**
     * A primitive, so it reads as 0 until setCode is called, and a real 0 cannot be told apart
     * from a missing value.
     */
    private int code;
    /**
     * Null until set; callers of getData() must handle null before reaching the nested fields.
     */
    private DataBeanX data;
    private String message;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public DataBeanX getData() {
        return data;
    }

    public void setData(DataBeanX data) {
        this.data = data;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Every type reachable from here is Serializable, which Java serialization of NavigationConfig
     * needs, because a field whose runtime object is not serializable makes writeObject throw
     * NotSerializableException.
     */
    public static class DataBeanX implements Serializable {

        /**
         * The String fields stay null until set; no setter trims, parses or rejects a value.
         */
        private String create_time;
        private String user_id;
        private String red_url;
        private String ac_group;
        private String af_group;
        private String yaoyaole;
        private String drag_view_url;
        private String ae_group;
        private String ab_group;
        /**
         * current_level, red_count_time and gender are ints and is_load_h5_game is a boolean, so
         * when unset they read as 0 or false rather than null.
         */
        private int current_level;
        private GameDataBean game_data;
        private boolean is_load_h5_game;
        private int red_count_time;

        /**
         * Declared among DataBeanX's fields, but the placement has no effect; in this file it is
         * used only as the element type of lucky_draw_conf.
         */
        public static class LuckConf implements Serializable {

            /**
             * An int, so an entry without a position reads as position 0.
             */
            private int position;
            private String type;
            private String msg1;
            private String msg2;

            public int getPosition() {
                return position;
            }

            public void setPosition(int position) {
                this.position = position;
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getMsg1() {
                return msg1;
            }

            public void setMsg1(String msg1) {
                this.msg1 = msg1;
            }

            public String getMsg2() {
                return msg2;
            }

            public void setMsg2(String msg2) {
                this.msg2 = msg2;
            }
        }

        private int gender;
        private String ag_group;
        private String ad_group;
        /**
         * The List fields are declared by interface, which is not itself Serializable;
         * serialization succeeds only when the list object actually stored is serializable, as an
         * ArrayList is.
         */
        private List<Notice> notice;
        private List<String> evaluation_Channel;

        /**
         * Returns the stored list itself, not a copy, so changes made through the result are seen
         * by everyone holding this object; the same holds for the other list getters.
         */
        public List<Notice> getNotice() {
            return notice;
        }

        public List<String> getEvaluation_Channel() {
            return evaluation_Channel;
        }

        public void setEvaluation_Channel(List<String> evaluation_Channel) {
            this.evaluation_Channel = evaluation_Channel;
        }

        public void setNotice(List<Notice> notice) {
            this.notice = notice;
        }

        public String getAb_group() {
            return ab_group;
        }

        public void setAb_group(String ab_group) {
            this.ab_group = ab_group;
        }

        /**
         * Four string values per notice entry; money is kept as a String rather than a number, so
         * no parsing or validation happens here.
         */
        public static class Notice implements Serializable {

            private String name;
            private String tips;
            private String money;
            private String user_icon;

            public String getMoney() {
                return money;
            }

            public void setMoney(String money) {
                this.money = money;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getTips() {
                return tips;
            }

            public void setTips(String tips) {
                this.tips = tips;
            }

            public String getUser_icon() {
                return user_icon;
            }

            public void setUser_icon(String user_icon) {
                this.user_icon = user_icon;
            }
        }

        /**
         * Element type of the inner data list; index is an int defaulting to 0, so an entry
         * without it cannot be told apart from one at index 0.
         */
        public static class DataBean implements Serializable {

            private String gameh5Url;
            private int index;
            private String selectedRes;
            private String tabKey;
            private String tabName;
            private String unSelectedRes;

            public String getGameh5Url() {
                return gameh5Url;
            }

            public void setGameh5Url(String gameh5Url) {
                this.gameh5Url = gameh5Url;
            }

            public int getIndex() {
                return index;
            }

            public void setIndex(int index) {
                this.index = index;
            }

            public String getSelectedRes() {
                return selectedRes;
            }

            public void setSelectedRes(String selectedRes) {
                this.selectedRes = selectedRes;
            }

            public String getTabKey() {
                return tabKey;
            }

            public void setTabKey(String tabKey) {
                this.tabKey = tabKey;
            }

            public String getTabName() {
                return tabName;
            }

            public void setTabName(String tabName) {
                this.tabName = tabName;
            }

            public String getUnSelectedRes() {
                return unSelectedRes;
            }

            public void setUnSelectedRes(String unSelectedRes) {
                this.unSelectedRes = unSelectedRes;
            }
        }

        /**
         * Level record held in game_data: five int levels, each paired with a String message
         * field. Each field is set on its own, and nothing keeps a level and its message
         * consistent.
         */
        public static class GameDataBean implements Serializable {

            private String balance_level_msg;
            private String yaoyaole_level_msg;
            private String task_level_msg;
            private String guaguaka_level_msg;
            private String new_user_level_msg;
            /**
             * The int levels read as 0 when unset, while the message fields read as null.
             */
            private int balance_level;
            private int yaoyaole_level;
            private int task_level;
            private int guaguaka_level;
            private int new_user_level;

            public String getBalance_level_msg() {
                return balance_level_msg;
            }

            public void setBalance_level_msg(String balance_level_msg) {
                this.balance_level_msg = balance_level_msg;
            }

            public String getYaoyaole_level_msg() {
                return yaoyaole_level_msg;
            }

            public void setYaoyaole_level_msg(String yaoyaole_level_msg) {
                this.yaoyaole_level_msg = yaoyaole_level_msg;
            }

            public String getTask_level_msg() {
                return task_level_msg;
            }

            public void setTask_level_msg(String task_level_msg) {
                this.task_level_msg = task_level_msg;
            }

            public String getGuaguaka_level_msg() {
                return guaguaka_level_msg;
            }

            public void setGuaguaka_level_msg(String guaguaka_level_msg) {
                this.guaguaka_level_msg = guaguaka_level_msg;
            }

            public String getNew_user_level_msg() {
                return new_user_level_msg;
            }

            public void setNew_user_level_msg(String new_user_level_msg) {
                this.new_user_level_msg = new_user_level_msg;
            }

            public int getBalance_level() {
                return balance_level;
            }

            public void setBalance_level(int balance_level) {
                this.balance_level = balance_level;
            }

            public int getYaoyaole_level() {
                return yaoyaole_level;
            }

            public void setYaoyaole_level(int yaoyaole_level) {
                this.yaoyaole_level = yaoyaole_level;
            }

            public int getTask_level() {
                return task_level;
            }

            public void setTask_level(int task_level) {
                this.task_level = task_level;
            }

            public int getGuaguaka_level() {
                return guaguaka_level;
            }

            public void setGuaguaka_level(int guaguaka_level) {
                this.guaguaka_level = guaguaka_level;
            }

            public int getNew_user_level() {
                return new_user_level;
            }

            public void setNew_user_level(int new_user_level) {
                this.new_user_level = new_user_level;
            }
        }

        private String drag_view_click_url;
        private List<LuckConf> lucky_draw_conf;
        private List<DataBean> data;
        /**
         * large_tx holds Integer objects, so its elements can be null, unlike the int fields;
         * unboxing a null element into an int throws NullPointerException.
         */
        private List<Integer> large_tx;



        public String getCreate_time() {
            return create_time;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        /**
         * Accessor names put the field name as written, underscores and capitals included, after
         * get, set or is.
         */
        public int getCurrent_level() {
            return current_level;
        }

        public void setCurrent_level(int current_level) {
            this.current_level = current_level;
        }
        public String getDrag_view_click_url() {
            return drag_view_click_url;
        }

        public void setDrag_view_click_url(String drag_view_click_url) {
            this.drag_view_click_url = drag_view_click_url;
        }

        public List<LuckConf> getLucky_draw_conf() {
            return lucky_draw_conf;
        }

        public void setLucky_draw_conf(List<LuckConf> lucky_draw_conf) {
            this.lucky_draw_conf = lucky_draw_conf;
        }

        public String getAe_group() {
            return ae_group;
        }

        public void setAe_group(String ae_group) {
            this.ae_group = ae_group;
        }

        public String getDrag_view_url() {
            return drag_view_url;
        }

        public void setDrag_view_url(String drag_view_url) {
            this.drag_view_url = drag_view_url;
        }

        public GameDataBean getGame_data() {
            return game_data;
        }

        public void setGame_data(GameDataBean game_data) {
            this.game_data = game_data;
        }

        public int getGender() {
            return gender;
        }

        public void setGender(int gender) {
            this.gender = gender;
        }


        /**
         * For the boolean field the getter is is plus the field name, which gives
         * isIs_load_h5_game.
         */
        public boolean isIs_load_h5_game() {
            return is_load_h5_game;
        }

        public void setIs_load_h5_game(boolean is_load_h5_game) {
            this.is_load_h5_game = is_load_h5_game;
        }


        public int getRed_count_time() {
            return red_count_time;
        }

        public void setRed_count_time(int red_count_time) {
            this.red_count_time = red_count_time;
        }

        public String getRed_url() {
            return red_url;
        }

        public void setRed_url(String red_url) {
            this.red_url = red_url;
        }

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public String getYaoyaole() {
            return yaoyaole;
        }

        public void setYaoyaole(String yaoyaole) {
            this.yaoyaole = yaoyaole;
        }

        /**
         * Returns the tab-entry list, the second data level below NavigationConfig.getData().
         */
        public List<DataBean> getData() {
            return data;
        }

        public void setData(List<DataBean> data) {
            this.data = data;
        }

        public List<Integer> getLarge_tx() {
            return large_tx;
        }

        /**
         * Stores the caller's list reference, so later changes the caller makes to that list show
         * through getLarge_tx().
         */
        public void setLarge_tx(List<Integer> large_tx) {
            this.large_tx = large_tx;
        }

        public String getAc_group() {
            return ac_group;
        }

        public void setAc_group(String ac_group) {
            this.ac_group = ac_group;
        }

        public String getAf_group() {
            return af_group;
        }

        public void setAf_group(String af_group) {
            this.af_group = af_group;
        }

        public String getAg_group() {
            return ag_group;
        }

        public void setAg_group(String ag_group) {
            this.ag_group = ag_group;
        }

        public String getAd_group() {
            return ad_group;
        }

        /**
         * Like every setter here, this stores the argument as given, including null.
         */
        public void setAd_group(String ad_group) {
            this.ad_group = ad_group;
        }
    }
}
