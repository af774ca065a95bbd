/*
 * Orders sign-in records newest first by the "signinTime" date in each record's nested
 * "signinRecord" object.
 */
package net.synero.signin.main.record;

import com.avos.avoscloud.AVObject;

import java.util.Comparator;

public class RecordTimeComparator implements Comparator {


    public int compareSigninTime(AVObject o1, AVObject o2) {
        AVObject signinRecord1 = o1.getAVObject("signinRecord");
        AVObject signinRecord2 = o2.getAVObject("signinRecord");
        long result = signinRecord1.getDate("signinTime").getTime() - signinRecord2.getDate("signinTime").getTime();
        // The difference is in milliseconds; a positive value means o1 is later, and returning -1
        // puts it first.
        if (result > 0) {
            return -1;
        } else if (result == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public int compare(Object lhs, Object rhs) {

        return compareSigninTime((AVObject) lhs, (AVObject) rhs);
    }
}
