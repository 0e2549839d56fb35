package com.welnelor.Model;

/**
 * A question from the contact form, as sent to the server.
 */
public class ContactDetail {

    private String question;
    private String answer;
    private String email;
    private String phone;
    private boolean existingCustomer;

    public ContactDetail() {
    }

    public ContactDetail(String question, String answer, String email, String phone, boolean existingCustomer) {
        this.question = question;
        this.answer = answer;
        this.email = email;
        this.phone = phone;
        this.existingCustomer = existingCustomer;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public boolean isExistingCustomer() {
        return existingCustomer;
    }

    public void setExistingCustomer(boolean existingCustomer) {
        this.existingCustomer = existingCustomer;
    }
}
