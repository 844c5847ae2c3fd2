package com.torratro.api.model;

import java.io.Serializable;

/**
 * A question as the API server sends it. unread is filled in locally from the cache.
 */
public class Question implements Serializable {

    public long questionID;
    public Long answersCount;
    public long unread;
    public String text;
    public String userName;
    public String avatarURL;
    public long userID;

    public long getQuestionID() {
        return questionID;
    }

    public Long getAnswersCount() {
        return answersCount;
    }

    public String getText() {
        return text;
    }

    public String getUserName() {
        return userName;
    }

    public String getAvatarURL() {
        return avatarURL;
    }

    public long getUserID() {
        return userID;
    }
}
