/*
 * Source-retained int constants naming how another user relates to the current one, ranging from
 * stranger (0) to self (4).
 */
package in.mivanix.shortvideo.ui.event;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface UserRelation {
    int RELATION_STRANGER = 0;
    int RELATION_MY_FANS = 1;
    int RELATION_FOLLOW = 2;
    int RELATION_FRIENDS = 3;
    int RELATION_SELF = 4;

}
