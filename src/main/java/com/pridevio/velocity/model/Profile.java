package com.pridevio.velocity.model;

/**
 * A progress report entry: ProgressnewActivity stores the exam type in name, the report link in
 * email and the file name in phone.
 */
public class Profile {

    private String name;
    private String email;
    private String phone;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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
}
