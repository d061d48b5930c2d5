/*
 * Holds the parsed navigates answer: an enable flag and a list of group menus, each an id and a
 * name. The presenter shows a menu row only when enable is true and the list is non-null.
 */
package com.alsalio.muchat.bean;

import java.util.List;

/**
 * The navigation menu a customer picks a group from before chatting.
 */
public class NavigatesResult extends RSBase {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private boolean enable;
        private List<GroupMenusBean> groupMenus;

        public boolean isEnable() {
            return enable;
        }

        public List<GroupMenusBean> getGroupMenus() {
            return groupMenus;
        }

        public static class GroupMenusBean {
            private String id;
            private String name;

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }
        }
    }
}
