/*
 * Groups the payment beans: signing data for a goods payment, payment details, address region
 * rows, the address binding and order requests, and address replies. Amounts in PaySign are text,
 * while PayDetail carries them as floats.
 */
package com.welbevo.smart.bean.common;

import com.welbevo.smart.bean.BaseDataObject;

import java.util.List;

/**
 * <p>
 * Description
 * </p>
 */
public class PayBean {

    /**
     * 商品支付签名
     **/
    public static class PaySign extends BaseResponseBean {

        public String signContext;

        public String partner;

        public String seller_id;

        public String out_trade_no;

        public String subject;

        public String total_fee;

        public String sign;

        public String service;

        public String payment_type;

        public String _input_charset;

        public String notify_url;

        public String orderString;
    }

    /**
     * 支付详情
     **/
    public static class PayDetail extends BaseResponseBean {

        public String tradeNo;
        public String tradeBody;
        public int userId;
        public int payment_type;
        public float tradeFee;
        /**
         * Defaults to one item.
         */
        public int pay_num = 1;
        public float goodsPrice;
    }

    /**
     * A region row that points to its parent through the parentId string, with level held as an
     * integer.
     */
    public static class AddressBean extends BaseDataObject {

        public String name;

        public String parentId;

        public String code;

        public int level;
    }

    /** 地址绑定 **/
    public static class PayAddrBind {
        public String addrId;
        public String userId;
        public String tradeNo;
    }

    /**
     * addrId is an int here but a String in PayAddress and PayAddrBind.
     */
    public static class PayOrder {
        public String from;
        public int userId;
        public int addrId;
        public String payFor;
        public String commodityCode;
        public String payType;
    }

    /**
     * 地址详情
     **/
    public static class PayAddrResult extends BaseResponseBean {
        /**
         * addr holds one address and addrs holds a list; isDefault in each address is text.
         */
        public PayAddress addr;
        public List<PayAddress> addrs;
    }

    public static class PayAddress {
        public String addrId;
        public String userId;
        public String isDefault;
        public String name;/** 收件名称 ***/
        public String phoneNum;
        public String addrDetail;/** 地址明细 **/
    }



}
