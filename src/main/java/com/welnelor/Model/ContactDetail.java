/*
 * Immutable holder for one contact-form submission. All five values are fixed in the constructor
 * and only read back through getters, so changing any of them needs a new instance.
 */
package com.welnelor.Model;

/**
 * A question from the contact form, as sent to the server.
 */
public class ContactDetail {

    private String question;
    private String answer;
    private String email;
    private String phone;
    /**
     * Read through isExistingCustomer; false and true are the only states, with no unknown value.
     */
    private boolean existingCustomer;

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

    public String getAnswer() {
        return answer;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public boolean isExistingCustomer() {
        return existingCustomer;
    }
}
