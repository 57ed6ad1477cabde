/*
 * Holds an array of user records bound by Jackson, ignoring any JSON fields the class does not
 * map, and prints every element in toString.
 */
package com.daldanix.chatter.model.darkside;

import java.util.Arrays;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserDetailsArray {

    private UserDetails[] users;

    public UserDetails[] getUsers() {
        return users;
    }

    public void setUsers(UserDetails[] users) {
        this.users = users;
    }

    @Override
    public String toString() {
        return "UserDetailsArray [users=" + Arrays.toString(users) + "]";
    }
}
