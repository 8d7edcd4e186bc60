package com.ralsavio.iteltv.model;

/**
 * A person: the friends list keeps the online status in address and the picture URL in phone.
 */
public class Contact {
    private String name = "", email = "", address = "", phone = "";

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }
}
