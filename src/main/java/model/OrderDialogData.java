/*
 * Plain holder for an order summary: order name, type, name, quantity, address, time and payment
 * type. All of them are strings, so any number or time formatting is done by whoever sets them.
 */
package model;

public class OrderDialogData {
    private String orderName;
    private String type;
    private String name;
    /**
     * Quantity is a String, so nothing here checks that it is numeric or positive.
     */
    private String quantity;
    private String address;
    private String time;
    private String paymentType;

    public String getOrderName() {
        return orderName;
    }

    public void setOrderName(String orderName) {
        this.orderName = orderName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }
}
