/*
 * Plain holder of a person's name, mobile number and address, all strings, with no validation or
 * formatting.
 */
package model;

public class PersonModel {
    private String name;
    private String mobileNo;
    private String address;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
