package com.torratro.api.model;

/**
 * An answer that users complained about, waiting in the moderation queue.
 */
public class Moderation {

    public String name;
    public String text;
    public String avatar_url;
    public long questionID;
    public long answerID;
    public long modID;
    public int okCount;
    public int badCount;
}
