/*
 * Stand-in for ActiveAndroid's query builder: SELECT * from a model's table with an optional
 * WHERE clause whose values are bound as parameters.
 */
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Select {

    public From from(Class<? extends Model> type) {
        return new From(type);
    }
}
