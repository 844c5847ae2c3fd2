/*
 * One row of topUsers; userPoints arrives as text.
 */
package com.torratro.api.model;

public class User {

    public long userID;
    public String userName;
    public String userPoints;
    public String avatarURL;
}
