/*
 * A read-only product line with amount, discount, price and salesPrice all as text; this class
 * computes nothing from them, so any line total, such as amount 2 times salesPrice 15 giving 30,
 * is worked out by the caller after parsing.
 */
package data;

/**
 * 订单或项目中的产品明细（GetProductDetail 返回的一行）
 */
public class orderproductdata {
    private String id;
    private String typeName;
    private String productName;
    private String amount;
    private String unit;
    private String discount;
    private String price;
    private String picture;
    private String salesPrice;
    private String memo;

    public String getId() {
        return id;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getProductName() {
        return productName;
    }

    public String getAmount() {
        return amount;
    }

    public String getUnit() {
        return unit;
    }

    public String getDiscount() {
        return discount;
    }

    public String getPrice() {
        return price;
    }

    public String getPicture() {
        return picture;
    }

    public String getSalesPrice() {
        return salesPrice;
    }

    public String getMemo() {
        return memo;
    }
}
