/*
 * Empty base type shared by the list item info classes.
 */
package net.torverex.android.library.guide.widget.zonelist;

public class Info {

}
