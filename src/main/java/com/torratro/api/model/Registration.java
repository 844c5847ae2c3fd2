/*
 * Reply of userNameUpdate: the stored name and avatar.
 */
package com.torratro.api.model;

public class Registration {

    public String name;
    public String avatarURL;
}
