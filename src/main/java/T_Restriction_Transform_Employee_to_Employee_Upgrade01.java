/*
 * Supplies a restriction map keyed by string with two-dimensional string array values; every call
 * returns the same empty static mutable instance.
 */
import com.contivo.mixedruntime.model.Restrictions;

import java.util.HashMap;
import java.util.Map;

public class T_Restriction_Transform_Employee_to_Employee_Upgrade01 implements Restrictions {
    static public final Map<String, String[][]> RESTRICTIONS = new HashMap<String, String[][]>();

    @Override
    public Map<String, String[][]> getRestrictions() {
        return RESTRICTIONS;
    }
}
