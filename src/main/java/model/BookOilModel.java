/*
 * Plain holder for one order's name, amount, date and number, all kept as strings, so nothing here
 * parses or checks the amount or the date.
 */
package model;

public class BookOilModel {
    private String name;
    /**
     * The amount is a String, so callers do any number formatting or arithmetic themselves.
     */
    private String amount;
    private String orderDate;
    private String orderNumber;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public void setOrderDate(String orderDate) {
        this.orderDate = orderDate;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }
}
