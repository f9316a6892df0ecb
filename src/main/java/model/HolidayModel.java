/*
 * Serializable holder for a holiday's description and its date, kept as a raw string, so no date
 * parsing or validation happens here.
 */
package model;

import java.io.Serializable;

public class HolidayModel implements Serializable {

    private String description;
    private String holiday_date;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getHoliday_date() {
        return holiday_date;
    }

    public void setHoliday_date(String holiday_date) {
        this.holiday_date = holiday_date;
    }


}
