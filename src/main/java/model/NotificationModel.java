/*
 * Plain holder of one notification's date, subject and detail, all strings, which
 * NotificationAdapter shows as they are.
 */
package model;

public class NotificationModel {
    private String date;
    private String subject;
    private String detail;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }
}
