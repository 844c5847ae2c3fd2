package com.torratro.cache;

import com.activeandroid.annotation.Table;

/**
 * Answer and read counts of a question the user answered; the same columns as QuestionModel, in
 * a table of their own.
 */
@Table(name = "Answers")
public class AnswerModel extends QuestionModel {
}
