/*
 * Serializable holder of one postal address, together with an int primary-address flag and a link
 * code, filled and read through setters and getters.
 */
package model;

import java.io.Serializable;

public class AddressModel implements Serializable {
    /**
     * The String fields stay null until they are set; link_code is the one field with a starting
     * value.
     */
    private String name;
    private String addressLine1;
    private String addressLine2;
    private String area;
    private String city;
    private String country;
    private String pincode;
    private String state;
    /**
     * Stored as a plain int; nothing in this class limits which values it may take.
     */
    private int isPrimaryAddress;
    /**
     * Starts as the empty string, so getLink_code returns a non-null value until setLink_code is
     * given null.
     */
    private String link_code = "";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddressLine1() {
        return addressLine1;
    }

    public void setAddressLine1(String addressLine1) {
        this.addressLine1 = addressLine1;
    }

    public String getAddressLine2() {
        return addressLine2;
    }

    public void setAddressLine2(String addressLine2) {
        this.addressLine2 = addressLine2;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getPincode() {
        return pincode;
    }

    public void setPincode(String pincode) {
        this.pincode = pincode;
    }

    public void setState(String state) {
        this.state = state;
    }

    public int getIsPrimaryAddress() {
        return isPrimaryAddress;
    }

    public void setIsPrimaryAddress(int isPrimaryAddress) {
        this.isPrimaryAddress = isPrimaryAddress;
    }

    public String getLink_code() {
        return link_code;
    }

    public void setLink_code(String link_code) {
        this.link_code = link_code;
    }
}
