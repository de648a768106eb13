package com.ey.sdk.base.model;

/**
 * Stand-in for the game SDK's order.
 */
public class EasyOrder {
    private String productID;
    private String cpOrderID;
    private boolean state;

    public String getProductID() {
        return productID;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public String getCpOrderID() {
        return cpOrderID;
    }

    public void setCpOrderID(String cpOrderID) {
        this.cpOrderID = cpOrderID;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    @Override
    public String toString() {
        return "EasyOrder{productID=" + productID + ", cpOrderID=" + cpOrderID + ", state=" + state + "}";
    }
}
