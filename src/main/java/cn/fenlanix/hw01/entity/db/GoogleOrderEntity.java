/*
 * Mutable record of one Play purchase that is waiting for server confirmation, filled field by
 * field through setters. GooglePayActivity builds it from the purchase: the purchase token goes
 * into recp, the sku into productid and the Play order id into orderid. It uses payid as the key
 * to delete the record once the server confirms the payment.
 */
package cn.fenlanix.hw01.entity.db;

/**
 * 尚未验证的谷歌支付订单（按 payid 存储）
 */
public class GoogleOrderEntity {
    private String payid;
    private String recp;
    private String orderid;
    private String productid;
    private String packageName;

    public String getPayid() {
        return payid;
    }

    public void setPayid(String payid) {
        this.payid = payid;
    }

    public String getRecp() {
        return recp;
    }

    public void setRecp(String recp) {
        this.recp = recp;
    }

    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public String getProductid() {
        return productid;
    }

    public void setProductid(String productid) {
        this.productid = productid;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public String toString() {
        return "GoogleOrderEntity{payid=" + payid + ", orderid=" + orderid + ", productid=" + productid
                + ", packageName=" + packageName + ", recp=" + recp + "}";
    }
}
