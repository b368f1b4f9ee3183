/*
 * Plain data holder with five public mutable fields, plus a no-argument constructor and one that
 * sets all five fields in parameter order.
 */
package com.selreno.mobochat.models;

public class UserProfile {

    public String id;
    public String token;
    public String email;
    public String username;
    public String password;

    public UserProfile() {
    }

    public UserProfile(String id, String token, String email, String username, String password) {
        this.id = id;
        this.token = token;
        this.email = email;
        this.username = username;
        this.password = password;
    }

}
