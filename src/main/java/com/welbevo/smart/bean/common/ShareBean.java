/*
 * Share response holding a list of documents, which starts empty.
 */
package com.welbevo.smart.bean.common;

import java.util.ArrayList;
import java.util.List;

public class ShareBean extends BaseResponseBean {
    public List<ShareDocItem> docs = new ArrayList<ShareDocItem>();

    public static class ShareDocItem {
        public String title = "";
        public String code = "-1";
        public String doc = "";
        public String id = "0";
        public String picName = "";
        public String picPath = "";

        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            if (obj == this) {
                return true;
            }
            if (obj.getClass() != getClass()) {
                return false;
            }
            ShareDocItem ts = (ShareDocItem) obj;
            // Items are equal, and hash, by code alone. Because code defaults to "-1", items never
            // given a code all equal each other, so a HashSet keeps only one of them.
            return code.equals(ts.code);
        }

        @Override
        public int hashCode() {
            return code.hashCode() * 29;
        }
    }
}
