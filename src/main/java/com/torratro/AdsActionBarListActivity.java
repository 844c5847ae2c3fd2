/*
 * Adds nothing to ActionBarListActivity and only gives that base class a separate type name.
 */
package com.torratro;

public class AdsActionBarListActivity extends ActionBarListActivity {

}
