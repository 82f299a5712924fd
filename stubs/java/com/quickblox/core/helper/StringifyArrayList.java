// Stand-in written for this project, not QuickBlox's code: a plain single-device chat service whose users,
// session, dialogs and messages live in memory on the device (see core/LocalStore). Nothing is sent anywhere.
package com.quickblox.core.helper;

import java.util.ArrayList;

/** A list of strings, as user tags are kept. */
public class StringifyArrayList<E> extends ArrayList<E> {
}
