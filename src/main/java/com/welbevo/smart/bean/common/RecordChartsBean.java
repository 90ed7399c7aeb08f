/*
 * Holds chart data: a result wrapper with the query's start and end dates, previous and next
 * markers, and a list of per-point items. Items are equal and hash by their date string alone, but
 * they sort by time. So two items with the same date and different times are equal yet compare as
 * unequal, and items without a time are equal in ordering whatever their dates.
 */
package com.welbevo.smart.bean.common;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 
 * 类描述： 图表数据:日管理、周管理、月管理、季度管理、年管理
 *
 */
public class RecordChartsBean {

    /**
     * 
     * RecordChartsResultBean 类描述： 图表请求数据结果集
     *
     */
    public static class RecordChartsResultBean {
        /** 操作结果，0：成功 */
        public String reqResult = "";
        /** 拒绝原因 */
        public String refuse = "";
        /** 拒绝具体描述 */
        public String refuseDesc = "";
        /** 用户ID */
        public String userId = "";
        /** 上一天 */
        public String previous = "";
        /** 下一天 */
        public String next = "";
        /** 查询开始日期 */
        public String dateStart = "";
        /** 查询结束日期 */
        public String dateEnd = "";

        /**
         * Starts as an empty list, so readers get no items rather than null unless the list is
         * replaced.
         */
        public List<RecordChartsItem> dataList = new ArrayList<RecordChartsItem>();
    }

    /**
     * 
     * RecordChartsItem 类描述： 详细数据项
     *
     */
    public static class RecordChartsItem implements Comparable<RecordChartsItem> {
        public String date = "";

        public float num = 0;

        public String titleDesc = "";
        public String dateDesc = "";

        public int order;

        public Date time;

        public boolean valid = true;

        public RecordChartsItem() {
            super();
        }

        /**
         * Constructors that take a Date set time and leave order at 0. Those that take an int set
         * order and leave time null, so such items all compare as 0.
         */
        public RecordChartsItem(String date, float orderNum, String dateDesc,
                Date time) {
            super();
            this.date = date;
            this.num = orderNum;
            this.dateDesc = dateDesc;
            this.time = time;
        }

        public RecordChartsItem(String date, float orderNum, String dateDesc,
                Date time, boolean valid) {
            super();
            this.date = date;
            this.num = orderNum;
            this.dateDesc = dateDesc;
            this.valid = valid;
            this.time = time;
        }

        public RecordChartsItem(String date, float orderNum, String dateDesc,
                int order) {
            super();
            this.date = date;
            this.num = orderNum;
            this.dateDesc = dateDesc;
            this.order = order;
        }

        public RecordChartsItem(String date, float orderNum, String dateDesc,
                int order, boolean valid) {
            super();
            this.date = date;
            this.num = orderNum;
            this.dateDesc = dateDesc;
            this.order = order;
            this.valid = valid;
        }

        public RecordChartsItem(String date, float orderNum, String dateDesc,
                int order, String titleDesc) {
            super();
            this.date = date;
            this.num = orderNum;
            this.dateDesc = dateDesc;
            this.order = order;
            this.titleDesc = titleDesc;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            if (obj == this) {
                return true;
            }
            // Requires an exact class match, so an instance of a subclass never equals a plain
            // RecordChartsItem.
            if (obj.getClass() != getClass()) {
                return false;
            }
            RecordChartsItem ts = (RecordChartsItem) obj;
            // Only date decides equality; num, time, order and valid are ignored.
            return date.equals(ts.date);
        }

        @Override
        public int hashCode() {
            // Built from the same date string as equals, so equal items share a hash.
            return date.hashCode() * 29;
        }

        @Override
        public int compareTo(RecordChartsItem t) {
            // Orders by time alone. If either time is null the result is 0, so a stable sort such
            // as Collections.sort keeps such items in their original order.
            if (time != null && t.time != null) {
                if (time.after(t.time)) {
                    return 1;
                }
                if (time.before(t.time)) {
                    return -1;
                }
            }
            return 0;
        }
    }
}
