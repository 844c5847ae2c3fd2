package com.torratro.cache;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * Answer and read counts of one of the user's own questions.
 */
@Table(name = "Questions")
public class QuestionModel extends Model {

    @Column(name = "qid")
    public long qid;

    @Column(name = "count")
    public long count;

    @Column(name = "read")
    public long read;
}
