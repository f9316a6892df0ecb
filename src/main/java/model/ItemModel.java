/*
 * Maps one item record from a JSON response onto fields through Gson, each field bound to the
 * snake_case key in its @SerializedName. The accessors only get and set fields. Serializable lets
 * an instance be put into an Intent or a Bundle.
 */
package model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ItemModel implements Serializable {

    /**
     * Numeric fields use Integer, so a key missing from the JSON leaves null, and unboxing it into
     * an int throws NullPointerException.
     */
    @SerializedName("subscriber_rate")
    @Expose
    private Integer subscriber_rate;

    /**
     * Quantity is kept as a String, so callers must parse it before doing arithmetic and must
     * handle non-numeric text.
     */
    @SerializedName("qty")
    @Expose
    private String qty;

    @SerializedName("default_material_request_type")
    @Expose
    private String defaultMaterialRequestType;
    @SerializedName("default_warehouse")
    @Expose
    private String defaultWarehouse;
    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("doctype")
    @Expose
    private String doctype;
    @SerializedName("end_of_life")
    @Expose
    private String endOfLife;
    @SerializedName("idx")
    @Expose
    private Integer idx;
    @SerializedName("images")
    @Expose
    private String images;
    @SerializedName("income_account")
    @Expose
    private String incomeAccount;
    @SerializedName("name")
    @Expose
    private String name;
    /**
     * A JSON value with a fractional part, such as 1.5, does not fit Integer and makes Gson fail
     * the whole parse instead of rounding.
     */
    @SerializedName("net_weight")
    @Expose
    private Integer netWeight;
    @SerializedName("standard_rate")
    @Expose
    private Integer standardRate;
    @SerializedName("weight_uom")
    @Expose
    private String weightUom;
    /**
     * Stored exactly as received from web_long_description; the setter does not alter the text.
     */
    @SerializedName("web_long_description")
    @Expose
    private String webLongDescription;

    /**
     * Accessor names follow the fields, so subscriber_rate keeps its underscore here while the
     * other accessors are camelCase.
     */
    public Integer getSubscriber_rate() {
        return subscriber_rate;
    }

    public void setSubscriber_rate(Integer subscriber_rate) {
        this.subscriber_rate = subscriber_rate;
    }

    public String getQty() {
        return qty;
    }

    public void setQty(String qty) {
        this.qty = qty;
    }

    public String getDefaultMaterialRequestType() {
        return defaultMaterialRequestType;
    }

    public void setDefaultMaterialRequestType(String defaultMaterialRequestType) {
        this.defaultMaterialRequestType = defaultMaterialRequestType;
    }

    public String getDefaultWarehouse() {
        return defaultWarehouse;
    }

    public void setDefaultWarehouse(String defaultWarehouse) {
        this.defaultWarehouse = defaultWarehouse;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDoctype() {
        return doctype;
    }

    public void setDoctype(String doctype) {
        this.doctype = doctype;
    }

    public String getEndOfLife() {
        return endOfLife;
    }

    public void setEndOfLife(String endOfLife) {
        this.endOfLife = endOfLife;
    }

    public Integer getIdx() {
        return idx;
    }

    public void setIdx(Integer idx) {
        this.idx = idx;
    }

    public String getImages() {
        return images;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public String getIncomeAccount() {
        return incomeAccount;
    }

    public void setIncomeAccount(String incomeAccount) {
        this.incomeAccount = incomeAccount;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getNetWeight() {
        return netWeight;
    }

    public void setNetWeight(Integer netWeight) {
        this.netWeight = netWeight;
    }

    public Integer getStandardRate() {
        return standardRate;
    }

    public void setStandardRate(Integer standardRate) {
        this.standardRate = standardRate;
    }

    public String getWeightUom() {
        return weightUom;
    }

    public void setWeightUom(String weightUom) {
        this.weightUom = weightUom;
    }

    public String getWebLongDescription() {
        return webLongDescription;
    }

    public void setWebLongDescription(String webLongDescription) {
        this.webLongDescription = webLongDescription;
    }




}
