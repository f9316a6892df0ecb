/*
 * Pairs a phone number with a name: getId/setId read and write the phone number, and
 * getClient/setClient the name. toString returns the name, which widgets that show objects by
 * toString will display.
 */
package model;

public class Institute {
    private String phnumber;
    private String name;

    public Institute() {
    }

    public Institute(String id, String client) {
        this.phnumber = id;
        this.name = client;

    }

    public String getId() {
        return phnumber;
    }

    public void setId(String id) {
        this.phnumber = id;
    }

    public String getClient() {
        return name;
    }

    public void setClient(String client) {
        this.name = client;
    }

    @Override
    public String toString() {
        return name;

    }
}
